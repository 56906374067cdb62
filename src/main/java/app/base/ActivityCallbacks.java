package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.ads.AdView;

import com.jaldalia.genlang.R;

import app.translate2.AdManager;
import app.translate2.AppRater;
import app.translate2.ListenerRegistry;
import app.translate2.MessageUtils;
import app.translate2.ThemeColors;

import config.AppConfig;
import config.ExtraKeys;
import config.NavEvent;

/**
 * Start code of the main activity: theme, main layout, action bar, the nav host with its top-level
 * screens, the ad banner, the activity menu, and the forwarding of activity results and Back as app
 * events.
 */
public class ActivityCallbacks extends AppCompatActivity
{
	public AdView adBanner;

	private NavController navController;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme and text scale apply only to views inflated afterwards.
		ThemeColors.applyTheme(this, "1", false);
		ThemeColors.applyTextScale(this);
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.APP.main_layout);

		// A Toolbar in the layout becomes the action bar; without one the theme's action bar stays.
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) setSupportActionBar(toolbar);
		// The bar takes the theme's action-bar gradient.
		getSupportActionBar().setBackgroundDrawable(ThemeColors.createActionBarDrawable());

		// The top-level screens (APP.view_ids) show no Up arrow; every other screen does.
		navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host)).getNavController();
		navController.addOnDestinationChangedListener((controller, destination, arguments) -> onDestinationChanged(destination));

		adBanner = findViewById(R.id.adBanner);
		AdManager.setTestAdUnits(this);
		AdManager.loadOrHideAd(this, adBanner);

		AppRater.promptRate(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Picks up a recolour or theme change made in the theme editor.
		ThemeColors.applyPendingRecreate(this);
	}

	/** Every screen shows the action bar: a screen or the keyboard may have hidden it. */
	private void onDestinationChanged(NavDestination destination)
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) return;
		actionBar.show();
		boolean topLevel = false;
		for (int id : AppConfig.APP.view_ids) topLevel |= id == destination.getId();
		actionBar.setDisplayHomeAsUpEnabled(!topLevel);
		if (destination.getLabel() != null) actionBar.setTitle(destination.getLabel());
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		return navController.navigateUp() || super.onSupportNavigateUp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Menu items whose id is a destination of the nav graph open that screen; the theme item opens
	 * the theme editor.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.menu_theme_edit)
		{
			ThemeColors.openThemeActivity(this);
			return true;
		}
		if (navController.getGraph().findNode(id) != null)
		{
			navController.navigate(id);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every request is started on the activity, so its result goes out to the screens as an app event.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ListenerRegistry.sendEvent(ExtraKeys.new_data_tag, true,
				ExtraKeys.request_code, requestCode,
				ExtraKeys.result_code, resultCode,
				ExtraKeys.intent, data);
	}

	@Override
	public void onBackPressed()
	{
		ListenerRegistry.sendEvent(NavEvent.back_click, true);
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (MessageUtils.showLogOnKey(this, keyCode)) return true;
		return super.onKeyDown(keyCode, event);
	}
}
