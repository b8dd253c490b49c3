/*
 * A themed dialog that shows a title and a list where one item can be picked. The constructor
 * inflates the layout through initViews, so setTitleText and showChoices can be called right after
 * construction. showChoices creates a CheckableListAdapter the first time it is called and wires
 * item clicks so that the adapter updates its checked state before the caller's listener gets the
 * position.
 */
package com.lansavik.module.applock.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavik.module.applock.R;

import java.util.List;

public class SingleChoiceDialog extends Dialog {

    protected Context context;

    protected View rootView;
    protected TextView titleView; // 标题
    protected ListView listView; // 菜单

    protected List<String> items; // 列表项

    private CheckableListAdapter<String> adapter;

    public SingleChoiceDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;

        initViews(this.context);
    }

    protected void initViews(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_singlechoice_dialog);

        rootView = findViewById(R.id.rootView);

        titleView = (TextView) findViewById(R.id.tvTitle);
        listView = (ListView) findViewById(R.id.listView);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void showChoices(List<String> items, int checkedIndex, final DialogInterface.OnClickListener listener) {
        this.items = items;

        // Only the first call creates the adapter and the click handler. Later calls skip this
        // block, so a listener passed then is never attached, and only the checked index below is
        // applied.
        if (adapter == null) {
            adapter = new CheckableListAdapter<String>(context, this.items);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter marks the new row before the caller is notified, so the listener
                    // sees the updated selection.
                    adapter.onItemClick(parent, view, position, id);

                    listener.onClick(SingleChoiceDialog.this, position);
                }

            });
        }

        adapter.setSelectedPosition(checkedIndex);
    }
}
