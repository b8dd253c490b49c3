package z.hol.loadingstate;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * A loading-state layout around an AbsListView; an empty adapter shows the empty state when auto
 * show empty is on.
 */
public abstract class AdapterViewWithLoadingState extends BaseLoadingStateLayout<AbsListView> {

    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onInvalidated() {
            checkEmpty();
        }
    };

    public AdapterViewWithLoadingState(Context context) {
        super(context);
    }

    public AdapterViewWithLoadingState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterViewWithLoadingState(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        if (getDataView() != null) {
            getDataView().setAdapter(adapter);
        }
        checkEmpty();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public boolean isDataEmpty() {
        return adapter == null || adapter.isEmpty();
    }

    private void checkEmpty() {
        if (!isAutoShowEmpty() || isLoading()) {
            return;
        }
        if (isDataEmpty()) {
            empty();
        } else if (isEmpty()) {
            stopLoading();
        }
    }
}
