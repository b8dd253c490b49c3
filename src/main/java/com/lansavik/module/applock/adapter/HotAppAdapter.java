/*
 * Shows a ranked list of popular apps, each row with a rank badge, icon, name, a locked-by-users
 * count and either a lock checkbox or an install button. setItems replaces the list and redraws
 * everything, and each bind maps a position to a SizeInfo and picks the row's controls from its
 * state. Taps go to two caller-supplied listeners, with the adapter position stored as the tapped
 * view's tag so the listener can look the item up with getItem.
 */
package com.lansavik.module.applock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.b.ImageLoaderProvider;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.model.SizeInfo;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.lockutil.SystemHelper;

import java.util.List;

public class HotAppAdapter extends RecyclerView.Adapter {
    private Context context;
    private Picasso imageLoader;
    private List<SizeInfo> items;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener installClickListener;

    /**
     * Keeps the context for strings and density conversion, and takes the Picasso instance from
     * ImageLoaderProvider for loading icons.
     */
    public HotAppAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoaderProvider.get(this.context);
    }

    public void setItems(List<SizeInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setInstallClickListener(View.OnClickListener installClickListener) {
        this.installClickListener = installClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHotAppViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HotAppViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A list never set counts as empty, so the adapter can be attached before setItems is
        // called.
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing; bindViewHolder then leaves
     * that row unchanged.
     */
    public SizeInfo getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return items.get(position);
        }
        return null;
    }

    public HotAppViewHolder createHotAppViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_app, parent, false);
        return new HotAppViewHolder(view);
    }

    public void bindViewHolder(HotAppViewHolder holder, int position) {
        SizeInfo info = getItem(position);
        if (info != null) {
            // The top three positions get medal images; from position 3 on a number is shown, one
            // more than the position, e.g. position 3 shows 4.
            if (position == 0) {
                showRankImage(holder, R.drawable.ic_ranking_1);
            } else if (position == 1) {
                showRankImage(holder, R.drawable.ic_ranking_2);
            } else if (position == 2) {
                showRankImage(holder, R.drawable.ic_ranking_3);
            } else {
                showRankNumber(holder, position + 1);
            }
            // Icons are resized to 52dp in pixels, e.g. 156 px at a density of 3, and the default
            // app drawable shows until loading ends.
            int size = DensityUtils.dpToPx(context, 52);
            imageLoader.load(info.getIconUrl()).placeholder(R.drawable.lock__default_app).resize(size, size).into(holder.icon);
            String name = info.getDisplayName();
            holder.name.setText(name);
            holder.desc.setText(context.getString(R.string.top_hot_user_locked, info.getLockedCount()));

            // State 2 shows the lock checkbox and makes the whole row tappable; state 1 shows a
            // disabled installing button; any other state shows an enabled install button.
            if (info.getState() == 2) {
                holder.status.setVisibility(View.VISIBLE);
                holder.check.setVisibility(View.VISIBLE);
                holder.button.setVisibility(View.INVISIBLE);
                holder.check.setChecked(info.isSelected());

                // The normal lock checkbox style is used only when AppLockManager reports a
                // configured lock, SystemHelper reports that usage access is not needed and usage
                // stats are not empty; otherwise the exception style is shown.
                if (AppLockManager.getInstance().isLockConfigured(context)
                        && !SystemHelper.needsUsageAccess(context)
                        && !SystemHelper.isUsageStatsEmpty(context)) {
                    holder.check.setButtonDrawable(R.drawable.selector_checkbox_lock);
                } else {
                    holder.check.setButtonDrawable(R.drawable.selector_checkbox_lock_exception);
                }

                if (itemClickListener != null) {
                    holder.itemView.setOnClickListener(itemClickListener);
                    // The position tag tells the shared listener which row was tapped.
                    holder.itemView.setTag(position);
                }
            } else {
                holder.status.setVisibility(View.INVISIBLE);
                holder.check.setVisibility(View.INVISIBLE);
                holder.button.setVisibility(View.VISIBLE);

                // Clears a row click that a recycled view may still carry from a state-2 binding,
                // so only the button reacts.
                holder.itemView.setOnClickListener(null);

                if (info.getState() == 1) {
                    holder.button.setText(context.getString(R.string.top_hot_installing));
                    // Disabled, so an installing row cannot be tapped again.
                    holder.button.setEnabled(false);
                } else {
                    holder.button.setText(context.getString(R.string.top_hot_install));
                    holder.button.setEnabled(true);
                    if (installClickListener != null) {
                        holder.button.setOnClickListener(installClickListener);
                        // The position tag lets installClickListener find the SizeInfo through
                        // getItem.
                        holder.button.setTag(position);
                    }
                }
            }
        }
    }

    /**
     * Holds the eight views of item_hot_app, looked up once when the holder is created.
     */
    public static class HotAppViewHolder extends RecyclerView.ViewHolder {
        ImageView rankImage;
        TextView rankText;
        ImageView icon;
        TextView name;
        TextView desc;
        TextView status;
        CheckBox check;
        Button button;

        public HotAppViewHolder(View view) {
            super(view);
            rankImage = (ImageView) ViewFinder.findView(view, R.id.rank_img);
            rankText = (TextView) ViewFinder.findView(view, R.id.rank_text);
            icon = (ImageView) ViewFinder.findView(view, R.id.icon);
            name = (TextView) ViewFinder.findView(view, R.id.text);
            desc = (TextView) ViewFinder.findView(view, R.id.text_desc);
            status = (TextView) ViewFinder.findView(view, R.id.status);
            check = (CheckBox) ViewFinder.findView(view, R.id.check);
            button = (Button) ViewFinder.findView(view, R.id.button);
        }
    }

    /**
     * Rank image and rank text share one slot: one is visible and the other is INVISIBLE, so it
     * keeps its layout space.
     */
    private void showRankImage(HotAppViewHolder holder, int resId) {
        holder.rankImage.setVisibility(View.VISIBLE);
        holder.rankText.setVisibility(View.INVISIBLE);
        holder.rankImage.setImageResource(resId);
    }

    private void showRankNumber(HotAppViewHolder holder, int rank) {
        holder.rankImage.setVisibility(View.INVISIBLE);
        holder.rankText.setVisibility(View.VISIBLE);
        holder.rankText.setText(String.valueOf(rank));
    }
}
