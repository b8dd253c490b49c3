/*
 * Help screen: a vertical list built from two string-array resources of questions and answers,
 * spaced by an item decoration, with an ad banner bound only when an ad provider module is found.
 */
package com.lansavik.onelocker.ui.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lansavik.baseui.decoration.SpaceItemDecoration;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.lansavik.onelocker.R;
import com.lansavik.onelocker.help.HelpAdapter;

public class HelpActivity extends LockBaseActivity {


    @Override
    protected void onInitView() {
        setContentView(R.layout.activity_help);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The questions and answers go to the adapter side by side as two parallel arrays.
        String[] questions = getResources().getStringArray(R.array.help_questions);
        String[] answers = getResources().getStringArray(R.array.help_answers);
        recyclerView.setAdapter(new HelpAdapter(this, questions, answers));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // 4 dp converted to pixels for this screen's density, e.g. 8 px at a density of 2.0.
        int margin = DensityUtils.dpToPx(this, 4.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(margin));

        AdProvider adProvider = (AdProvider) ModuleInjector.getModule("cads", AdProvider.class);

        // A missing provider or a null banner leaves the ad container unbound.
        if (adProvider != null) {
            AdBanner adBanner = adProvider.createCard(activity, "YOUR_BANNER_POS_ID", -1, 1);
            if (adBanner != null) {
                adBanner.bindView(findViewById(R.id.ad_container));
            }
        }
    }
}
