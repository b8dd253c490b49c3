/*
 * Shows the FAQ screen by reading the help string array as question/answer pairs, wrapping each
 * pair in a FaqItem and handing the list to a FaqAdapter on the injected list view.
 */
package com.lansavik.onelocker.ui.fragment;

import android.os.Bundle;

import com.lansavik.majorui.MajorFragment;
import com.lansavik.onelocker.R;

import java.util.ArrayList;
import java.util.List;

import z.hol.inject.ViewInjector;
import z.hol.inject.annotation.InjectView;
import z.hol.loadingstate.view.SimpleAdapterViewWithLoadingState;

public class FAQFragment extends MajorFragment {
    @InjectView(id = R.id.list)
    private SimpleAdapterViewWithLoadingState listView;

    private void initAdapter() {
        String[] stringArray = getResources().getStringArray(R.array.help);
        int length = stringArray.length;
        // Each item uses two array entries, so half the length is enough capacity.
        List list = new ArrayList<>(length / 2);
        // The help array holds question/answer pairs one after another.
        for (int i = 0; i < length; i++) {
            FaqItem item = new FaqItem();
            item.question = stringArray[i];
            // This step and the loop's own increment move i by two per pass, so entries 0–3 give
            // the pairs (0,1) and (2,3); the array needs an even length.
            i++;
            item.answer = stringArray[i];
            list.add(item);
        }
        FaqAdapter adapter = new FaqAdapter(this, getActivity(), list);
        listView.setAdapter(adapter);
    }

    @Override // com.lansavik.majorui.MajorFragment
    protected int getLayoutId() {
        return R.layout.layout_faq;
    }

    @Override // com.lansavik.majorui.MajorFragment
    protected void onLoadData() {
        // This fills listView from the view with id list, so it must run before initAdapter reads
        // that field.
        ViewInjector.inject(getRootView(), this);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getActivity().setTitle(R.string.common_problem);
        initAdapter();
    }
}
