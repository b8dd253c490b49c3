/*
 * Shows a list of package names as rows with each app's icon, label and a checkbox, and keeps the
 * checked packages in the selected set. Every package starts checked. Tapping a row flips its
 * checkbox, copies the new state into selected, then tells the optional listener the row's
 * position and holder. Icons and labels are resolved from the package name at bind time, so the
 * adapter holds only names and the selection.
 */
package com.lansavik.module.applock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.b.ImageLoaderProvider;
import com.squareup.picasso.Picasso;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.wallpaper.OnItemClickListener;
import com.lansavik.module.lockcommon.util.AppLabelResolver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recommend app list adapter.
 */
public class RecommendAppAdapter extends RecyclerView.Adapter {
    private Context context;
    private Picasso imageLoader;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    public List<String> apps;
    public Set<String> selected;

    /**
     * apps keeps the caller's list object, while selected is a separate set. Because selected is a
     * set, duplicate names in the list collapse to a single checked entry.
     */
    public RecommendAppAdapter(Context context, List<String> packageName) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        apps = packageName;
        // default checked recommend app
        selected = new HashSet<>(apps.size());
        selected.addAll(packageName);
        imageLoader = ImageLoaderProvider.get(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * create new view holder
     */
    public AppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recommend_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AppViewHolder) holder, position);
    }

    /**
     * bind view holder
     */
    public void bindItem(final AppViewHolder holder, int position) {
        // A new AppLabelResolver is made on each bind. The checkbox state comes from selected, not
        // from the recycled view, so a reused holder shows the current choice for this package.
        String pkg = apps.get(position);
        AppLabelResolver res = new AppLabelResolver(context);
        Drawable icon = res.loadIcon(pkg);
        String label = res.loadLabel(pkg);
        holder.icon.setImageDrawable(icon);
        holder.title.setText(label);
        holder.checkBox.setChecked(selected.contains(pkg));

        // The click handler is attached again on every bind. It reads the holder's adapter
        // position at click time instead of the bound position, which can be stale after items
        // move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                // toggle returns the state after flipping, so unchecked removes the package and
                // checked adds it. The contains check only skips adding a name the set already
                // has.
                if (!holder.toggle()) {
                    selected.remove(apps.get(p));
                } else {
                    if (!selected.contains(apps.get(p))) {
                        selected.add(apps.get(p));
                    }
                }

                // The listener is optional and is told only after selected has been updated, so it
                // sees the new selection.
                if (listener != null) {
                    listener.onItemClick(p, holder);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public CheckBox checkBox;
        public TextView title;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.siv_image);
            checkBox = (CheckBox) itemView.findViewById(R.id.iv_tick);
            title = (TextView) itemView.findViewById(R.id.tv_app_name);
        }

        /**
         * Flips the checkbox and returns its new checked state, which the row click handler uses
         * to update selected.
         */
        public boolean toggle() {
            checkBox.setChecked(!checkBox.isChecked());
            return checkBox.isChecked();
        }
    }
}
