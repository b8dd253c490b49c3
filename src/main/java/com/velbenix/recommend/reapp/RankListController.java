package com.velbenix.recommend.reapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velbenix.recommend.AppFragment;
import com.velbenix.recommend.R;

/**
 * Builds the rank list screen: a container the activity inflates, filled with the store's paged
 * top-apps list (AppFragment) once started.
 */
public class RankListController {
    private Bundle args;
    private Activity host;
    private FragmentManager fragmentManager;
    private View root;
    private Fragment list;

    /** args: the list's arguments (app_type, app_class, download_from); null uses the top apps. */
    public RankListController(Bundle args) {
        this.args = args;
    }

    public int createView() {
        return R.layout.ra__layout_rank_list;
    }

    public void attach(Activity activity, FragmentManager fm) {
        host = activity;
        fragmentManager = fm;
    }

    public void bindView(View view) {
        root = view;
    }

    public void initialize() {
        if (args == null) {
            args = new Bundle();
            args.putString("app_type", "rootmb_topapp");
            args.putInt("app_class", 0);
            args.putInt("download_from", 10);
        }
        list = fragmentManager.findFragmentById(R.id.ra_rank_container);
        if (list == null) {
            list = Fragment.instantiate(host, AppFragment.class.getName(), args);
        }
    }

    public void start() {
        if (root != null && !list.isAdded()) {
            fragmentManager.beginTransaction().replace(R.id.ra_rank_container, list).commitAllowingStateLoss();
        }
    }

    public void detach(Activity activity) {
        if (host == activity) {
            host = null;
            root = null;
            fragmentManager = null;
        }
    }
}
