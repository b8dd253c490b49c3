/*
 * Bottom-sheet dialog that previews an AppInfo before download: icon, title, download count, size,
 * description and a screenshot strip. Callers set the app and the listener, then show the sheet
 * through showIn. Views are built once in onCreateView, and onActivityCreated fills them from the
 * app every time. Tapping the download button hands the app to the listener, dismisses the sheet
 * and drops the listener, so each confirmation fires at most once.
 */
package com.velbenix.recommend.reapp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lornerex.data.model.AppInfo;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.adapter.BaseListAdapter;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.majorui.view.ViewAdapterBinder;
import com.velbenix.recommend.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RaDownloadConfirmFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private View rootView;
    private OnConfirmListener confirmListener;
    private AppInfo app;

    private ImageView iconView;
    private TextView titleView;
    private TextView downCountView;
    private TextView sizeView;
    private TextView descView;
    private Button downloadButton;

    private LinearLayout listLayout;

    private ViewAdapterBinder flowHelper;
    private PreviewAdapter previewAdapter;

    /**
     * The reference check only skips writing the same object again; the app must be set before the
     * sheet is shown, because a sheet that has no app is dismissed in onActivityCreated.
     */
    public void setApp(AppInfo app) {
        if (this.app != app) {
            this.app = app;
        }
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a later onCreateView, the cached view is first detached from its old parent, because
        // Android refuses to add a view that already has one.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        } else {
            // First creation: inflate the layout, look up each child view once, wrap the list
            // container in a ViewAdapterBinder, and route download taps to onClick.
            rootView = inflater.inflate(R.layout.ra__layout_app_confirm, container, false);
            iconView = ButterKnife.findById(rootView, R.id.icon);
            titleView = ButterKnife.findById(rootView, R.id.title);
            downCountView = ButterKnife.findById(rootView, R.id.down_count);
            sizeView = ButterKnife.findById(rootView, R.id.size);
            descView = ButterKnife.findById(rootView, R.id.desc);
            downloadButton = ButterKnife.findById(rootView, R.id.download);
            listLayout = ButterKnife.findById(rootView, R.id.list);
            flowHelper = new ViewAdapterBinder(listLayout, null, 3);
            downloadButton.setOnClickListener(this);
        }

        return rootView;
    }

    public void showIn(MajorActivity activity) {
        // Shown through the activity's support fragment manager under the tag "confirm".
        this.show(activity.getSupportFragmentManager(), "confirm");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (app == null) {
            dismissAllowingStateLoss();
            return;
        }

        // The icon is loaded at 56x56, with the default app icon as a placeholder until the image
        // arrives.
        Picasso.with(getContext()).load(app.getIconUrl()).resize(56, 56)
                .placeholder(R.drawable.ar__default_app_icon)
                .into(iconView);
        String title = app.getDisplayName();
        // The display name falls back to the plain name when it is empty; below, the brief falls
        // back to the full description in the same way.
        title = TextUtils.isEmpty(title) ? app.getName() : title;
        titleView.setText(title);
        downCountView.setText("下载:" + app.getDownloadCount() + "次");
        sizeView.setText(app.getSizeText());
        String desc = app.getBrief();
        desc = TextUtils.isEmpty(desc) ? app.getDescription() : desc;
        descView.setText(desc);
        // Screenshots are preferred; a null or empty array falls back to the preview images, and
        // if those are null too, the strip gets an empty list.
        String[] array = app.getScreenshots();
        if (array == null || array.length == 0) {
            array = app.getPreviewImages();
        }

        List<String> list = null;
        if (array != null) {
            // Copied into an ArrayList so the adapter gets a growable list instead of the
            // fixed-size view that Arrays.asList returns.
            list = new ArrayList<>(Arrays.asList(array));
        } else {
            list = new ArrayList<>(0);
        }

        // The adapter is created and attached once; later calls only swap its items.
        if (previewAdapter == null) {
            previewAdapter = new PreviewAdapter(getContext(), list);
            flowHelper.setAdapter(previewAdapter);
        } else {
            previewAdapter.setItems(list);
        }
    }

    @Override
    public void onClick(View v) {
        // The app goes to the listener as the tag argument before the sheet is dismissed; clearing
        // the listener afterwards stops a second tap from confirming again.
        if (confirmListener != null) {
            confirmListener.onConfirmed(v, app);
        }

        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the host has
        // already saved its state.
        dismissAllowingStateLoss();
        confirmListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal, confirmed or not, releases the listener so the fragment does not keep the
        // caller reachable.
        confirmListener = null;
    }

    public interface OnConfirmListener {
        void onConfirmed(View v, Object tag);
    }

    private class PreviewHolder {

        ImageView preview;

        public void bindViews(View v) {
            preview = ButterKnife.findById(v, R.id.preview);
        }
    }

    private class PreviewAdapter extends BaseListAdapter<String> {

        public PreviewAdapter(Context context, List<String> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PreviewHolder holder = null;
            // View-holder reuse: a new row is inflated and its holder stored in the view's tag;
            // recycled rows read the holder back instead of looking up views again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ra__item_screen_preview, parent, false);
                holder = new PreviewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PreviewHolder) convertView.getTag();
            }

            // Each screenshot URL is loaded, resized to 80x160, into the row's image view.
            Picasso.with(context).load((String) getItem(position)).resize(80, 160).into(holder.preview);

            return convertView;
        }
    }
}
