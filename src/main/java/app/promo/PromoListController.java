/*
 * Loads the promo table on a background thread, filters it into the shared promoItems cursor and
 * hands an adapter back to the UI thread for the fragment's ListView. init must get an fg_promo
 * fragment whose view already exists. The worker runs loadInBackground, which builds the adapter
 * and posts applyWhenAttached. applyWhenAttached binds the list only if the fragment is still
 * added. Item clicks look up the row's pkg and open its store page for the current build flavor,
 * and long clicks are swallowed.
 */
package app.promo;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jaldalia.wiz.frag.fg_promo.fg_promo;

import config.AppConfig;

import app.translate2.AppHelper;
import app.translate2.AppRater;

import data.ChatCursor;
import data.ParamMap;

public class PromoListController
{
	public fg_promo fragment;
	public ParamMap state;

	public PromoAdapter adapter;
	/**
	 * The adapter reads this same instance, so filterPromos refills it in place rather than
	 * replacing it.
	 */
	public final ChatCursor promoItems = new ChatCursor();

	/* ----------- internal ----------- */


	public ListView listView;
	private View fragmentView;



	// -------------------- lifecycle --------------------
	//
	public void init(Fragment fragment, ListView listView)
	{
		// Casts to fg_promo, and passing any other Fragment type throws ClassCastException.
		this.fragment = (fg_promo)fragment;
		this.fragmentView = this.fragment.getView();
		this.state = new ParamMap();

		this.listView = listView;




		//  start background loading thread
		// ------------------------------------

		Thread backgroundLoadingThread = new Thread(()->
		{
			loadInBackground(this);
		});
		backgroundLoadingThread.start();
	}



	private void loadInBackground(PromoListController self)
	{
		// Runs on the worker thread, so reading the asset and parsing the CSV stay off the UI
		// thread.
		ChatCursor loadedPromoItems = PromoLoader.loadPromoList();
		filterPromos(loadedPromoItems);


		// Nothing is built or bound once the fragment is detached.
		Activity activity = getActivity();
		if(activity == null) return;

		// The adapter is created here on the worker thread, but it is attached to the ListView
		// only inside the runOnUiThread block below.
		this.adapter = new PromoAdapter(activity, promoItems, self);


		// return to ui thread
		activity.runOnUiThread(()->
		{
			// Checks the fragment again on the UI thread, since it may have been removed between
			// loading and this posted run.
			applyWhenAttached();
		});
	}

	private void applyWhenAttached()
	{
		// no fragment
		//-----------------------------
		if(fragment == null) return;

		// fragment not attached
		//-----------------------------
		if(!fragment.isAdded()) return;

		// bind adapter, click and long-click listeners to ListView
		//------------------------------------------------
		bindListeners();
	}


	// ----------------------- setup interactivity -----------------------
	//region react to click


	public void bindListeners()
	{
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int clickedPosition, long id)
		{



			// clickedPosition indexes promoItems directly, which lines up with the adapter's rows
			// because both read the same cursor.
			ParamMap fields = promoItems.getRow(clickedPosition);

			String pkg      = fields.getString("pkg");
			// The build flavor string is passed as the store, the same value the adapter uses to
			// choose the logo.
			String store    = AppConfig.BuildInfo.flavor;

			AppRater.openStoreDefault(getActivity(), store, pkg);
		}
	}


	class ItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view, int longClickedPosition, long id)
		{
			// Returning true marks the long click as handled, so no item click follows it.
			return true; // consume event
		}
	}

	Activity getActivity()
	{
		// Returns null once the fragment is detached, which loadInBackground checks before it
		// builds the adapter.
		return fragment.getActivity();
	}

	//endregion



	// -------------------------------- helper methods --------------------------------
	//region promo list filter


	public void filterPromos(ChatCursor loadedPromoItems)
	{
		// Clears first, so repeated calls replace the list instead of appending to it.
		promoItems.clear();
		String myPkg = AppHelper.getPackageName();


		int promoCount = loadedPromoItems.size();
		// Iterates indices 0 through promoCount - 1, so an empty table leaves promoItems empty.
		for(int i=0; i<=promoCount -1; i++)
		{
			ParamMap loadedPromo = loadedPromoItems.getRow(i);

			String icon    = (String)loadedPromo.get("icon");
			String title  = ( String) loadedPromo.get("title");
			String details = ( String) loadedPromo.get("details");
			String pkg     = ( String) loadedPromo.get("pkg");


			// unless all promos are shown,
			// filter out the promo of the current app and of the app 'cashcon'.
			if(!AppConfig.AppFlags.showAllPromos)
			{
				// When filtering is on, every row needs a pkg value, because a null pkg throws
				// NullPointerException on this equals call.
				if(pkg.equals(myPkg)) continue;
				if(pkg.equals("com.jaldalia.cashcon")) continue;
			}


			// Copies only icon, title, details and pkg into a new map, so any other column, such
			// as the sort key the loader uses, is not kept.
			ParamMap promo = new ParamMap();
			promo.put("icon", icon);
			promo.put("title",   title);
			promo.put("details", details);
			promo.put("pkg",     pkg);
			promoItems.add(promo);
		}


	}
}
//endregion
