/*
 * Builds a side menu. onLoadData finds the menu views, points all their clicks at this fragment,
 * sets up an ad banner and a country-dependent launcher banner, and caches an app id in sourceId.
 * onClick dispatches on the view id, usually recording a statistics event and then opening a
 * screen or an external app. External apps go through openAppOrMarket, which falls back from the
 * installed package to a market page and then a web page. It reads sourceId, so onLoadData must
 * run before any click.
 */
package com.lansavik.onelocker.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lansavik.sta.analytics.ProxyHolder;
import com.lansavik.fb.MgFeedbackActivity;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.modules.stats.StatisticsModule;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.account.PlayAdvPrefs;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.lansavik.onelocker.R;
import com.lansavik.onelocker.ui.activity.HelpActivity;

public class MenuLeftFragment extends MajorFragment implements View.OnClickListener {

	@Override
    protected int getLayoutId() {
        return R.layout.fragment_menu_left;
    }
	
	@Override
    protected void onLoadData() {
	    coolButton = findView(R.id.btn_cool);
        flowButton = findView(R.id.btn_flow);
        virusButton = findView(R.id.btn_virus);
        View feedbackView = findView(R.id.btn_feedback);
        View helpView = findView(R.id.btn_help);
        View aboutUsView = findView(R.id.btn_aboutUs);
        ImageButton wp8 = (ImageButton) findView(R.id.wp8_launcher_banner);

        coolButton.setOnClickListener(this);
        flowButton.setOnClickListener(this);
        virusButton.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        wp8.setOnClickListener(this);
        
        RelativeLayout adBanner = (RelativeLayout) findView(R.id.left_ad_banner);
        adBanner.setOnClickListener(this);
        // Subscribers only get the container hidden; the card below is still created and bound to
        // it.
        if (PlayAdvPrefs.getInstance().isSubscribed()) {
            adBanner.setVisibility(View.GONE);
        }
        // When the provider module is absent or createCard returns null, the container holds no
        // card but still reports clicks.
        AdProvider adProvider = ModuleInjector.getModule("cads", AdProvider.class);
        AdBanner banner = adProvider != null ? adProvider.createCard(getActivity(), "277", -1, 1) : null;
        if (banner != null) banner.bindView(adBanner);

        // Keeps the launcher banner only when the resource locale's country code is exactly "CN";
        // any other code, an empty one included, hides it.
        if (!getResources().getConfiguration().locale.getCountry().equals("CN")) {
            wp8.setVisibility(View.GONE);
        }
        sourceId = GeneralPrefs.getAppId(getActivity());
	}

	
	
	@Override
	public void onClick(View v) {
		Resources res = getResources();
		switch (v.getId()) {
		case R.id.btn_cool:
			// Each cleaner entry records its name with index 0, 1 or 2 and then goes through
			// launchSuperCleaner with its own localized title.
			ProxyHolder.getInstance(StatisticsModule.class).onCleanerEntryClick("cool", 0);
			launchSuperCleaner(res.getString(R.string.title_menuleftfragment_coolcpu),0);
			break;
		case R.id.btn_flow:
		    ProxyHolder.getInstance(StatisticsModule.class).onCleanerEntryClick("flow", 1);
            launchSuperCleaner(res.getString(R.string.title_menuleftfragment_flow),1);
            break;
		case R.id.btn_virus:
		    ProxyHolder.getInstance(StatisticsModule.class).onCleanerEntryClick("virus", 2);
            launchSuperCleaner(res.getString(R.string.title_menuleftfragment_virus),2);
            break;
		case R.id.btn_help:
			ProxyHolder.getInstance(StatisticsModule.class).onHelpClick();
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_feedback:
		    ProxyHolder.getInstance(StatisticsModule.class).onFeedbackClick();
            MgFeedbackActivity.start(getActivity(), HelpActivity.class.getName());
            break;
		case R.id.btn_aboutUs:
		    ProxyHolder.getInstance(StatisticsModule.class).onAboutClick();
            MajorCommonActivity.start(getActivity(), AboutFragment.class.getName());
            break;
		// Here the launch is tried before the statistics event, the reverse of the order used by
		// the other entries.
		case R.id.wp8_launcher_banner:
		    launchWp8Launcher();
		    ProxyHolder.getInstance(StatisticsModule.class).onWp8LauncherClick();
		    break;
		// Reached when the ad banner container is clicked.
		case R.id.left_ad_banner:
		    ProxyHolder.getInstance(StatisticsModule.class).onAdClick();
		    break;
		default:
			break;
		}
	}
	
	private void launchSuperCleaner(String title,int type) {
        openAppOrMarket(getString(R.string.tap_to_cleandown),
                title + getString(R.string.has_uninsatll_supercleaner),
                "com.supercleaner", "com.lansavik.supercleaner","http://www.vendor.example/m/supercleaner");
	}

	/**
	 * Launches the app, falling back to the old package, then the market page, then the web page.
	 */
	private void openAppOrMarket(String title,String message, String packageName, String oldPackageName,String webUrl) {
		try {
			// Any exception from this launch moves on to the fallbacks below.
			startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(packageName));
		} catch (Exception e) {
			// has stays false unless the old package started, so the market and web steps run only
			// when neither launch worked.
			boolean has = false;
			if (!TextUtils.isEmpty(oldPackageName)) {
				try {
					startActivity(getActivity().getPackageManager()
							.getLaunchIntentForPackage(oldPackageName));
					has = true;
				} catch (Exception ex) {}
			}
			
			if (!has) {
				// With sourceId 2020 the market lookup uses the old package name; for the cleaner
				// that means com.lansavik.supercleaner instead of com.supercleaner.
				if (sourceId == 2020 && !TextUtils.isEmpty(oldPackageName)) {
					packageName = oldPackageName;
				}
				try {
					Intent localIntent = new Intent("android.intent.action.VIEW");
		            localIntent.setData(Uri.parse("market://details?id=" + packageName));
		            startActivity(localIntent);
				} catch (Exception ex) {
					// Last resort when no market app can handle the intent; the page is opened in
					// a browser.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
					} catch (Exception ignored) {}
				}
			}
		}
	}
	
	//launcher wp8
	private void launchWp8Launcher() {
	    openAppOrMarket("","","com.lx.launcher", "com.lx.launcher8","http://wp8.vendor.example/");
	}

	private View coolButton;
	private View flowButton;
	private View virusButton;
	/**
	 * Set in onLoadData from GeneralPrefs and read only by openAppOrMarket.
	 */
	private int sourceId;
}
