/*
 * Shows the about screen: the app version, a channel number read from meta-data, a tappable list
 * of links and an optional ad banner. onLoadData injects the annotated views and wires the scan
 * view, and onActivityCreated then fills them, so it relies on that injection having run first.
 * buildItems picks the rows from the channel number and keeps them in items. onItemClick maps a
 * tapped row back to its string resource id to choose the action.
 */
package com.lansavik.onelocker.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.lockutil.SystemHelper;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.lansavik.onelocker.R;
import com.lansavik.onelocker.ui.activity.HelpActivity;
import com.lansavik.umeng.listener.ScanClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import z.hol.inject.ViewInjector;
import z.hol.inject.annotation.InjectView;
import z.hol.loadingstate.view.SimpleAdapterViewWithLoadingState;
import z.hol.util.net.NetworkUtil;

public class AboutFragment extends MajorFragment implements AdapterView.OnItemClickListener {

    @InjectView(id = R.id.iv_scan)
    private View scanView;

    @InjectView(id = R.id.tv_version)
    private TextView versionText;

    @InjectView(id = R.id.tv_chanel)
    private TextView channelText;

    @InjectView(id = android.R.id.list)
    private SimpleAdapterViewWithLoadingState listView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }


    @Override
    protected void onLoadData() {
        // Fills every @InjectView field from the root view; until this runs those fields are null,
        // and showVersion, showChannel and the list setup would throw.
        ViewInjector.inject(getRootView(), this);
        scanView.setOnClickListener(new ScanClickListener());
    }


    private boolean active = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.new_title_about);
        showVersion();
        // Reads the "xinyi_id" meta-data integer, or 0 when it is absent; it must be set before
        // showChannel and buildItems, which both read channelId.
        channelId = com.lansavik.general.GeneralPrefs.readMetaInt(getActivity(), "xinyi_id", 0);
        // yyb_tip is shown only for channel 2011 on a Chinese locale; in every other case it keeps
        // its layout visibility.
        if (channelId == 2011 && SystemHelper.isChineseLocale(getContext())) {
            findView(R.id.yyb_tip).setVisibility(View.VISIBLE);
        }
        showChannel();
        ((AbsListView) listView.getDataView()).setOnItemClickListener(this);
        // The adapter binds only each row's "resId" entry, the display text, to tv_item; "rId" is
        // never shown and is read back only on click.
        listView.setAdapter(new SimpleAdapter(getActivity(), buildItems(), R.layout.item_about, new String[] {
                "resId"
        }, new int[] {
                R.id.tv_item
        }));

        // The ad module is optional: a null provider or a null banner leaves ad_container unbound,
        // and the rest of the screen is unaffected.
        AdProvider mAdmod = (AdProvider) ModuleInjector.getModule("cads", AdProvider.class);
        if (mAdmod != null) {
            AdBanner mAdBanner = mAdmod.createCard(getActivity(), "712204646361337856", -1, 1);
            if (mAdBanner != null) {
                mAdBanner.bindView(findView(R.id.ad_container));
            }
        }
    }

    private void showVersion() {
        String versionCode = NetworkUtil.getVersionName(getActivity());
        versionText.setText(getString(R.string.cur_version, versionCode));
    }

    private void showChannel() {
        int channelId = this.channelId;
        channelText.setText("(" + channelId + ")");
    }

    /**
     * Rows from the last buildItems call, in list order; onItemClick indexes it by position, so it
     * must stay the list that was given to the adapter.
     */
    private List<HashMap<String, String>> items;
    private int channelId;


    private List<HashMap<String, String>> buildItems() {
        int[] ids;
        // Channels 2020 and 2098 get an extra about_facebook row first, giving four rows instead
        // of three; for channel 2020, position 0 is about_facebook and position 1 is
        // official_website.
        if (channelId == 2020 || channelId == 2098) {
            ids = new int[] {
                    R.string.about_facebook, R.string.official_website, R.string.help,
                    R.string.preference_title_privacy
            };
        } else {
            ids = new int[] {
                    R.string.official_website, R.string.help,
                    R.string.preference_title_privacy
            };
        }
        List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        for (int id : ids) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("resId", getString(id));
            // keeps the string resource id so a click can be dispatched on it
            map.put("rId", id + "");
            items.add(map);
        }
        this.items = items;
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Parses the id back from its decimal string, so the row built from R.string.help selects
        // the help case.
        Integer res = Integer.valueOf(items.get(position).get("rId").toString());
        switch (res) {

            case R.string.official_website:
                // Both browser cases catch any exception from startActivity, such as no app
                // handling ACTION_VIEW, and show a toast instead.
                try {
                    Uri uri = Uri.parse(getString(R.string.official_website_address));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    showToast(R.string.no_borowser);
                }
                break;

            case R.string.about_facebook:
                try {
                    Uri uri = Uri.parse(getString(R.string.facebook_url));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    showToast(R.string.no_borowser);
                }
                break;

            case R.string.help:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;

            case R.string.preference_title_privacy:
                openPrivacyPage();
                break;

            default:
                break;
        }
    }

    private void openPrivacyPage() {
        MajorCommonActivity.start(getActivity(), SettingPrivacyFragment.class.getName());
    }


}
