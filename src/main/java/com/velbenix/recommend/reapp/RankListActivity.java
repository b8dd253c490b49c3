/*
 * Hosts a RankListController that builds and drives the screen. onInitView sets the controller's
 * view as content, attaches the controller with the fragment manager, then binds it to the first
 * content child; onCreate initializes and starts it after the superclass call, and onDestroy
 * detaches it.
 */
package com.velbenix.recommend.reapp;

import android.os.Bundle;
import android.view.ViewGroup;

import com.lansavik.majorui.MajorActivity;

public class RankListActivity extends MajorActivity {

    private RankListController controller = new RankListController(null);

    @Override
    protected void onInitView() {
        setContentView(controller.createView());
        ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        controller.attach(this, getSupportFragmentManager());
        controller.bindView(content.getChildAt(0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.initialize();
        controller.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.detach(this);
    }
}
