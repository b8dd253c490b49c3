/*
 * Search screen with a grid of hot keywords, a list of recommended apps and an autocomplete box
 * whose typed text fetches server suggestions through a debouncer. Running a search puts a
 * SearchResultFragment into the container and hides the container's original children; later
 * searches reuse that fragment and only change its query. A hot-key tap arrives as a
 * HotkeyClickEvent over the bus and, like choosing a suggestion, writes the text into the box with
 * updatingText set so no suggestion lookup starts, then posts a search. Results for
 * recommendations, hot words and suggestions all come back through onSuccess, told apart by
 * request id.
 */
package com.velbenix.recommend.reapp;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.loopj.android.http.RequestHandle;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.helper.CountryResolver;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.majorui.view.DividerDrawable;
import com.lansavik.majorui.view.DividerItemDecoration;
import com.lansavik.schedule.Debouncer;
import com.velbenix.recommend.R;
import com.velbenix.recommend.model.PageCursor;
import com.velbenix.recommend.promo.PromoRepository;
import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.NamedItem;
import com.lornerex.data.model.PageResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class RaSearchActivity extends MajorActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Snapshot of the container's child views, taken in onInitView; they are hidden once the
     * result fragment is placed in the same container.
     */
    private View[] containerChildren;
    private Debouncer debouncer;

    private View refreshButton;
    private RecyclerView hotKeyList;
    private HotKeyAdapter hotKeyAdapter;

    private RecyclerView recomList;
    private RecomListAdapter recomAdapter;

    private SearchResultFragment resultFragment;
    private RequestHandle searchRequest;

    private RecommendTask recomTask;
    /**
     * Paging cursor for hot words: onCreate restarts it, its next index goes into each hot-word
     * fetch, and each hot-word response either saves its mark or advances it.
     */
    private PageCursor hotkeyPrefs = new PageCursor();

    private View searchIcon;
    private AutoCompleteTextView searchInput;
    private ArrayAdapter<String> suggestAdapter;
    /**
     * Backing list of the suggestion adapter; onSuccess clears and refills it in place, then
     * notifies the adapter.
     */
    private ArrayList<String> suggestions = new ArrayList<String>(16);
    private SuggestRunnable suggestRunnable;

    private Toolbar toolbar;

    @Override
    protected void onInitView() {
        setContentView(R.layout.ra__layout_search);

        toolbar = ViewFinder.findView(this, R.id.toolbar);
        setSupportActionBar(toolbar);

        searchInput = ViewFinder.findView(this, R.id.search);

        searchIcon = ViewFinder.findView(this, R.id.icon_search);
        refreshButton = ViewFinder.findView(this, R.id.refresh_hot);

        hotKeyList = ViewFinder.findView(this, R.id.hot_key_list);
        recomList = ViewFinder.findView(this, R.id.recom_list);

        searchIcon.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        ViewGroup container = ViewFinder.findView(this, R.id.container);
        int count = container.getChildCount();
        containerChildren = new View[count];
        for (int i = 0; i < count; i++) {
            containerChildren[i] = container.getChildAt(i);
        }

        searchInput.setOnEditorActionListener(this);
        // A threshold of one lets the dropdown open from the first character.
        searchInput.setThreshold(1);
        searchInput.addTextChangedListener(this);

        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cancels any suggestion lookup still pending from typing before the chosen text
                // is set and searched.
                if (debouncer != null) {
                    debouncer.cancel();
                }
                setQueryText(searchInput.getEditableText().toString());
            }
        });

        suggestRunnable = new SuggestRunnable();
        // afterTextChanged stores the latest text in suggestRunnable before each schedule call, so
        // the runnable requests suggestions for whatever text was stored last.
        debouncer = new Debouncer(suggestRunnable, 200L);
        // CompletionAdapter's filter passes every item through, so server suggestions are shown as
        // received and are not filtered again against the typed text.
        suggestAdapter = new CompletionAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, suggestions);
        searchInput.setAdapter(suggestAdapter);
    }

    private void setSearchViewsVisible(boolean visible) {
        // Before onInitView has run, or with an empty container, there is nothing to toggle.
        if (containerChildren == null || containerChildren.length == 0) {
            return;
        }
        for (int i = 0; i < containerChildren.length; i++) {
            containerChildren[i].setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean returnVal = false;
        // Only the keyboard's search action is consumed; other actions return false and get the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            returnVal = true;
            performSearch();
        }
        return returnVal;
    }

    @Override
    public void onClick(View v) {
        if (v == searchIcon) {
            performSearch();
        } else if (v == refreshButton) {
            loadHotKeys();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * True only while setQueryText writes into the box, so afterTextChanged starts no suggestion
     * lookup for that change.
     */
    private boolean updatingText = false;

    @Override
    public void afterTextChanged(Editable s) {
        // Suggestions are skipped when a programmatic set or a completion is under way; every
        // other edit schedules a lookup.
        if (!updatingText && !searchInput.isPerformingCompletion()) {
            suggestRunnable.text = s.toString();
            debouncer.schedule();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusHelper.register(this);
        // The cursor is restarted before the first hot-word fetch below reads its next index.
        hotkeyPrefs.restart();
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayShowTitleEnabled(false);
        }
        loadHotKeys();
        loadSearchList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.unregister(this);
        if (recomAdapter != null) {
            recomAdapter.unregisterListener();
        }
        // Cancels the pending suggestion lookup and the recommend task, alongside the bus and
        // listener cleanup above.
        debouncer.cancel();
        TaskUtil.cancel(recomTask);
    }

    private void loadHotKeys() {
        // A non-empty country code selects the tag ending in _en; otherwise the plain tag is sent,
        // in both cases with the cursor's next index as the first argument.
        String tag = "cleanerMB_search";
        String code = CountryResolver.getInstance(this).getCountryCode();
        if (!TextUtils.isEmpty(code)) {
            tag = "cleanerMB_search_en";
        }
        PromoRepository.getInstance(this)
                .fetchHotWords(hotkeyPrefs.getNextIndex(), 9, tag, getLineHandler());
    }

    private void loadSearchList() {
        PromoRepository.getInstance(this).fetchPromoListAsync("cleanerMB_searchlist", 0L,
                -1, 1, 50, "appcool", getLineHandler());
    }

    private void requestSuggestions(String query) {
        // Cancelling the earlier completion request keeps an older, slower query from overwriting
        // the suggestions for newer text.
        if (searchRequest != null) {
            searchRequest.cancel(true);
        }
        searchRequest = PromoRepository.getInstance(this).fetchCompletions(query, getLineHandler());
    }

    private void performSearch() {
        // The keyboard and the dropdown are closed even for an empty query, which then starts no
        // search.
        hideKeyboard(searchInput);
        searchInput.dismissDropDown();

        String query = searchInput.getEditableText().toString();
        if (!TextUtils.isEmpty(query)) {
            // The first non-empty search adds the result fragment and hides the original views;
            // later searches only pass the new query to the same fragment, which ignores a query
            // equal to the one it holds.
            if (resultFragment == null) {
                resultFragment = new SearchResultFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // commitAllowingStateLoss lets the replace go through even when called after the
                // activity state was saved.
                transaction.replace(R.id.container, resultFragment, "result")
                        .commitAllowingStateLoss();
                setSearchViewsVisible(false);
            }
            resultFragment.setQuery(query);
        }
    }

    @Subscribe
    public void onHotkeyClick(HotkeyClickEvent event) {
        final String key = event.keyword;
        if (!TextUtils.isEmpty(key)) {
            setQueryText(key);
        }
    }

    private void setQueryText(String text) {
        // From API 17, setText(text, false) writes the text without running the completion filter;
        // older versions fall back to plain setText. In both branches updatingText brackets the
        // change so afterTextChanged starts no lookup, and the cursor moves to the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            updatingText = true;
            searchInput.clearFocus();
            searchInput.setText(text, false);
            searchInput.setSelection(text.length());
            updatingText = false;
        } else {
            updatingText = true;
            searchInput.clearFocus();
            searchInput.setText(text);
            searchInput.setSelection(text.length());
            updatingText = false;
        }
        // The search is posted rather than run inline, so it runs on a later pass of the main
        // thread after this click or event has been handled.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                performSearch();
            }
        });
    }

    @Override
    public void onSuccess(int id, int code, Header[] headers, HttpResult result) {
        switch (id) {
            case 100101: {
                // Any recommend task still running is cancelled before a new one filters this
                // response's items; a null response leaves the old task cancelled and starts
                // nothing.
                TaskUtil.cancel(recomTask);
                PageResult response = (PageResult) result.getValue();
                if (response != null) {
                    recomTask = new RecommendTask(this, response.items);
                    recomTask.execute();
                }
                break;
            }
            case 100102: {
                PageResult response = (PageResult) result.getValue();
                // A successful hot-word page saves the cursor mark; a failed one advances past it.
                // A missing response is ignored.
                if (response == null) {
                    break;
                }
                if (!response.isFailed()) {
                    hotkeyPrefs.saveMark();
                } else {
                    hotkeyPrefs.advance();
                }
                showHotKeys(response.items);
                break;
            }
            case 100103: {
                // A null or empty suggestion list still clears the old entries and still opens the
                // dropdown.
                List<String> data = (List<String>) result.getValue();
                if (suggestions != null) {
                    suggestions.clear();
                    if (data != null && !data.isEmpty()) {
                        suggestions.addAll(data);
                    }
                    suggestAdapter.notifyDataSetChanged();
                }

                searchInput.showDropDown();
                break;
            }
        }
    }

    private void showHotKeys(List<NamedItem> data) {
        // A null or empty hot-word page leaves the current grid unchanged; the first non-empty
        // page builds a three-column grid, and later pages refill it.
        if (data != null && !data.isEmpty()) {
            if (hotKeyAdapter == null) {
                hotKeyAdapter = new HotKeyAdapter(this, data);
                GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                hotKeyList.setLayoutManager(layoutManager);
                hotKeyList.setAdapter(hotKeyAdapter);
                hotKeyList.addItemDecoration(new GridSpacingDecoration());
            } else {
                hotKeyAdapter.setItems(data);
            }
        }
    }

    private void showRecomList(List<AppInfo> data) {
        // The adapter, layout, divider and listener are set up only on the first call; later calls
        // leave the existing adapter as it is.
        if (recomAdapter == null) {
            recomAdapter = new RecomListAdapter(this, data, 10106);
            recomList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager
                    .VERTICAL, false));
            recomList.setAdapter(recomAdapter);
            recomList.addItemDecoration(new DividerItemDecoration(new DividerDrawable(0, DisplayHelper
                    .dpToPx(8.0F))));
            recomAdapter.registerListener();
        }
    }

    /**
     * Gives each cell of the three-column hot-key grid a top gap and shares the horizontal padding
     * so that every column ends up the same width. With a dimenOffset of 12, column 0 gets left 12
     * and right 4, column 1 gets 8 and 8, and column 2 gets 4 and 12, so each cell gives up 16 and
     * the gap between neighbours adds up to 12.
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount = 3;
        private int dimenOffset = -1;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // -1 marks the dimension as not yet read, so the view_padding resource is looked up
            // once, from the first view that is measured.
            if (dimenOffset == -1) {
                dimenOffset = view.getResources().getDimensionPixelOffset(R.dimen.view_padding);
            }

            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            holder.getItemViewType();
            int position = holder.getAdapterPosition();
            // The column is the adapter position modulo three; for example, position 7 falls in
            // column 1.
            int column = position % spanCount;
            // For columns 0 to 2 the switch sets top to dimenOffset and bottom to 0; left and
            // right are recomputed below.
            switch (column) {
                case 0:
                    outRect.set(dimenOffset, dimenOffset, 0, 0);
                    break;
                case 1:
                    outRect.set(dimenOffset, dimenOffset, dimenOffset, 0);
                    break;
                case 2:
                    outRect.set(0, dimenOffset, dimenOffset, 0);
                    break;
            }

            // spread the horizontal padding evenly across the columns
            outRect.left = Math.round(dimenOffset - (float) (dimenOffset * column) / spanCount);
            outRect.right = Math.round((float) (dimenOffset * (column + 1)) / spanCount);
        }
    }

    /**
     * Dropdown adapter for suggestions that draws each row at text size 15 in the hint colour and
     * supplies a filter that passes every item through.
     */
    private static class CompletionAdapter<T> extends ArrayAdapter<T> {

        private List<T> items;
        private AllItemsFilter filter;
        private int hintColor;

        public CompletionAdapter(Context context, int resource, List<T> items) {
            super(context, resource, items);
            this.items = items;
            hintColor = ContextCompat.getColor(context, R.color.d__color_b38);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextSize(15);
                textView.setTextColor(hintColor);
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new AllItemsFilter();
            }
            return filter;
        }

        private class AllItemsFilter extends Filter {
            /**
             * One FilterResults object is reused: performFiltering reports the whole backing list
             * and the adapter's count whatever the constraint, and publishResults does nothing, so
             * the visible rows change only when onSuccess refills the list and notifies the
             * adapter.
             */
            FilterResults results = new FilterResults();

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                results.values = items;
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }
        }
    }

    /**
     * Holds the text captured by afterTextChanged; when the debouncer runs it, it requests
     * suggestions for that text.
     */
    private class SuggestRunnable implements Runnable {
        String text;

        @Override
        public void run() {
            requestSuggestions(text);
        }
    }

    /**
     * Keeps items as they are, so only BaseSearchTask's package check removes any; on completion
     * the result goes to showRecomList.
     */
    private class RecommendTask extends BaseSearchTask<AppInfo> {
        public RecommendTask(Context context, List<AppInfo> rawData) {
            super(context, rawData);
        }

        @Override
        protected AppInfo mapItem(AppInfo appItem) {
            return appItem;
        }

        @Override
        protected void onResult(List<AppInfo> data, Exception e) {
            super.onResult(data, e);
            showRecomList(data);
        }
    }
}
