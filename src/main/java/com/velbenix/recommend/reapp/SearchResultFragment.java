/*
 * List fragment that runs an app search for its current query and cancels any earlier search
 * request before sending a new one. setQuery stores a query only if it is the first one or differs
 * from the stored one, and requests at once only when the fragment is added; otherwise
 * onActivityCreated sends the first request. Sending the same query again sends nothing.
 */
package com.velbenix.recommend.reapp;

import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.RequestHandle;
import com.velbenix.recommend.R;
import com.velbenix.recommend.promo.PromoRepository;

public class SearchResultFragment extends RaListFragment {
    private String query;
    private RequestHandle searchRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.ra__layout_search_result_list;
    }

    @Override
    protected void requestList() {
        if (searchRequest != null) {
            searchRequest.cancel(true);
        }
        searchRequest = PromoRepository.getInstance(getActivity()).searchApps(query, "hot", 1, 20, getLineHandler());
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        from = 10105;
        requestList();
    }

    public void setQuery(String query) {
        if (TextUtils.isEmpty(this.query) || !this.query.equals(query)) {
            this.query = query;
            if (isAdded()) {
                requestList();
            }
        }
    }
}
