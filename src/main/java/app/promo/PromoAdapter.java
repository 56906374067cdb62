/*
 * Binds each promo row to a list item view. getView inflates or reuses the row layout and reads
 * title, details and icon name from the shared cursor row. It loads the icon from the "promo/"
 * asset folder and picks the logo drawable and its size by build flavor. getCount follows the size
 * of the cursor that the controller fills before it creates this adapter.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import config.AppConfig;

import data.ChatCursor;
import data.ParamMap;

import app.res.resources.DrawableRes;
import app.res.resources.LayoutRes;
import app.res.ids.ViewIds;

import app.translate2.AppRater;
import app.translate2.AssetUtils;
import app.translate2.ViewUtils;

public class PromoAdapter extends BaseAdapter
{

	public final PromoListController controller;

	public final Context context;
	public final Activity activity;
	private final LayoutInflater inflater;
	public final ChatCursor promos ;

	/* ---------------- constructor --------------- */

	public PromoAdapter(Context context, ChatCursor promos, PromoListController controller)
	{
		this.context = context;
		// The cast requires the context passed in to be an Activity, and any other context throws
		// ClassCastException here.
		this.activity = (Activity)context;

		this.promos = promos;
		this.controller = controller;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	/* ---------------- adapter methods --------------- */

	@Override
	public int getCount()
	{
		// Reads the live cursor size, so rows added to or cleared from promos change the count on
		// the next layout pass.
		return promos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		// Reuses convertView when the list offers one, so every field below must be set again on
		// each call, or a recycled row would keep another row's content.
		if(convertView == null)	view = inflater.inflate(LayoutRes.item_promo, parent,false);
		else            		view = convertView;


		ImageView icon    = view.findViewById(ViewIds.promo_icon);
		ImageView logo      = view.findViewById(ViewIds.promo_image);
		TextView title      = view.findViewById(ViewIds.promo_title);
		TextView details	= view.findViewById(ViewIds.promo_details);

		ParamMap fields = promos.getRow(position);

		String titleText = fields.getString("title");
		String detailsText = fields.getString("details");
		// Icon names are relative to the promo asset folder: a row with icon "a.png" loads
		// "promo/a.png".
		String iconName = "promo/" + fields.get("icon");

		Drawable iconDraw = AssetUtils.loadAssetDrawable(iconName);
		icon.setImageDrawable(iconDraw);


		title.setText(titleText);
		details.setText(detailsText);

		AppRater.setDontShowAgain();


		// Flavor "gplay" gets the badge drawable at 160x50 dp, and every other flavor gets the
		// logo drawable at 50x50 dp.
		if(AppConfig.BuildInfo.flavor.equals("gplay"))
		{
			logo.setImageResource(DrawableRes.promoBadge);
			ViewUtils.setSizeDp(logo,160,50);
		}
		else
		{
			logo.setImageResource(DrawableRes.promoLogo);
			ViewUtils.setSizeDp(logo,50,50);
		}


		return view;
	}


}
