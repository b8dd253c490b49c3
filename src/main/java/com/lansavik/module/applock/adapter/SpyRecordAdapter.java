/*
 * Renders a timeline of intruder photos grouped under date headers, all held in one flat list of
 * LockItem. The code treats inactive items as headers carrying a name and a photo count, and
 * active items as wrappers around an IntruderRecord. The view type comes straight from each item's
 * status, 0 giving a header and any other value a photo row. Removing a photo through removeAt or
 * removeByPackage also lowers the count of the first header with the same name and drops that
 * header when the count reaches zero; delete and image taps reach a SpyRecordListener by position.
 */
package com.lansavik.module.applock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d.b.ImageLoaderProvider;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.model.LockItem;
import com.lansavik.module.applock.intruder.IntruderRecord;
import com.lansavik.module.applock.view.HalfBitmapTransform;
import com.lansavik.module.lockcommon.util.AppLabelResolver;

import java.io.File;
import java.util.List;

public class SpyRecordAdapter extends RecyclerView.Adapter {
    private Context context;
    private Picasso imageLoader;
    /**
     * Shared with the caller through setRecords; removeAt and clear change it in place.
     */
    private List<LockItem> records;
    private SpyRecordListener listener;
    private AppLabelResolver labelResolver;

    public SpyRecordAdapter(Context ctx) {
        this.context = ctx;
        this.imageLoader = ImageLoaderProvider.get(ctx);
        labelResolver = new AppLabelResolver(ctx);
    }

    public void setListener(SpyRecordListener listener) {
        this.listener = listener;
    }

    public void setRecords(List<LockItem> items) {
        this.records = items;
        notifyDataSetChanged();
    }

    /**
     * Scans for the first active item whose record path equals the argument and removes only that
     * one; getItemCount is read again on each pass, and the break ends the scan right after
     * removal.
     */
    public void removeByPackage(String pkg) {
        for (int i = 0; i < getItemCount(); i++) {
            LockItem item = records.get(i);
            if (item.isActive() && item.getInfo().getPath().equals(pkg)) {
                removeAt(i);
                break;
            }
        }
    }

    /**
     * Ignores out-of-range positions. After removing the item it finds the first inactive item
     * with the same name, e.g. a header counting 3 drops to 2 and is redrawn, while one counting 1
     * is removed.
     */
    public void removeAt(int position) {
        if (position >= 0 && position < records.size()) {
            LockItem photo = records.get(position);
            records.remove(position);

            // Every later position shifts by one; the full refresh rebinds those rows so the
            // positions their click listeners hold stay current.
            notifyDataSetChanged();

            // lower the count of the matching date header, or drop it when it runs out
            for (int i = 0; i < records.size(); i++) {
                LockItem item = records.get(i);
                if (!item.isActive() && item.getName().equals(photo.getName())) {
                    int count = item.getCount() - 1;
                    if (count > 0) {
                        item.setCount(count);
                        notifyItemChanged(i);
                    } else {
                        records.remove(i);
                        notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Empties the shared list in place, so the caller's reference to it is emptied too.
     */
    public void clear() {
        records.clear();
        notifyDataSetChanged();
    }

    /**
     * Counts only active items, so headers are left out, e.g. two headers and five photos give 5.
     */
    public int countPhotos() {
        int count = 0;
        for (LockItem item : records) {
            if (item.isActive()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Status 0 builds a header; every other status value builds a photo row.
        switch (viewType) {
            case 0:
                holder = new DateViewHolder(inflater.inflate(R.layout.item_spy_record_date, parent, false));
                break;
            default:
                holder = new PhotoViewHolder(inflater.inflate(R.layout.item_spy_record_photo, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindDateHolder(holder, position);
        } else {
            bindPhotoHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's status is the view type, read by onCreateViewHolder as 0 for a header and
        // anything else for a photo.
        return getRecord(position).getStatus();
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    private void bindDateHolder(RecyclerView.ViewHolder holder, int position) {
        DateViewHolder vh = (DateViewHolder) holder;
        LockItem date = getRecord(position);
        // Header text is the name, two spaces, the count and a localized suffix.
        vh.text.setText(date.getName() + "  " + date.getCount() + context.getString(R.string.spy_times));

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        RelativeLayout.LayoutParams paramLine = (RelativeLayout.LayoutParams) vh.line.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vh.layout.getLayoutParams();
        // Both branches set every margin and height because a recycled holder keeps the previous
        // position's params. The first header gets an 8dp top margin, an 11dp line starting 11dp
        // down and no inner offset; later headers get no outer margin, a 38dp line from the top
        // and a 16dp inner top margin.
        if (position == 0) {
            params.topMargin = DensityUtils.dpToPx(context, 8);
            holder.itemView.setLayoutParams(params);

            paramLine.topMargin = DensityUtils.dpToPx(context, 11);
            paramLine.height = DensityUtils.dpToPx(context, 11);
            vh.line.setLayoutParams(paramLine);

            params2.topMargin = 0;
            vh.layout.setLayoutParams(params2);
        } else {
            params.topMargin = 0;
            holder.itemView.setLayoutParams(params);

            paramLine.topMargin = 0;
            paramLine.height = DensityUtils.dpToPx(context, 38);
            vh.line.setLayoutParams(paramLine);

            params2.topMargin = DensityUtils.dpToPx(context, 16);
            vh.layout.setLayoutParams(params2);
        }
    }

    private void bindPhotoHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder vh = (PhotoViewHolder) holder;
        final IntruderRecord photo = getPhoto(position);
        if (photo != null) {
            // Time and app name are wrapped in red font tags and put into a localized format
            // string, which Html.fromHtml turns into styled text.
            String time = "<font color='#ff3300'>" + photo.formatDate("HH:mm") + "</font>";
            String pkg = photo.getPkgName();
            // A fixed package name stands for the lock screen itself and gets its own title; any
            // other package is labelled by AppLabelResolver.
            String appName = "mark.com.lansavik.onelocker.lockscreen".equals(pkg) ? context.getString(R.string.title_lockscreen)
                    : labelResolver.getLabel(pkg);
            appName = "<font color='#ff3300'>" + appName + "</font>";
            String info = context.getResources().getString(R.string.spy_record_photo_info, time, appName);
            vh.text.setText(Html.fromHtml(info));

            // Loads the photo from its file at 120dp square, shows a default picture until it is
            // ready, and applies HalfBitmapTransform.
            File file = new File(photo.getPath());
            imageLoader.load(file).resize(DensityUtils.dpToPx(context, 120), DensityUtils.dpToPx(context, 120))
                    .placeholder(R.drawable.pic_default).transform(new HalfBitmapTransform(context)).into(vh.image);

            // Both listeners pass on the position captured at bind time; removals refresh every
            // row, so it is rebound after a shift.
            vh.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhotoDelete(position);
                }
            });
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhotoClick(position);
                }
            });

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vh.image.getLayoutParams();

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Only the last row gets a 16dp bottom margin; the others reset it to 0 because a
            // recycled row keeps its old params.
            if (position == getItemCount() - 1) {
                params.bottomMargin = DensityUtils.dpToPx(context, 16);
                holder.itemView.setLayoutParams(params);
            } else {
                params.bottomMargin = 0;
                holder.itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * Null for a position outside the list.
     */
    public LockItem getRecord(int position) {
        return position >= 0 && position < getItemCount() ? records.get(position) : null;
    }

    /**
     * Null when out of range or when the item is a header, so bindPhotoHolder skips such rows.
     */
    public IntruderRecord getPhoto(int position) {
        return position >= 0 && position < getItemCount()
                ? records.get(position).isActive() ? records.get(position).getInfo() : null : null;
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        View line, layout;

        public DateViewHolder(View itemView) {
            super(itemView);
            text = (TextView) ViewFinder.findView(itemView, R.id.text);
            line = ViewFinder.findView(itemView, R.id.line);
            layout = ViewFinder.findView(itemView, R.id.layout);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView delete, image;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            text = (TextView) ViewFinder.findView(itemView, R.id.text);
            delete = (ImageView) ViewFinder.findView(itemView, R.id.delete);
            image = (ImageView) ViewFinder.findView(itemView, R.id.image);
        }
    }

    /**
     * Both methods receive the adapter position of the tapped row; on delete the adapter removes
     * nothing itself, so the listener has to call removeAt.
     */
    public interface SpyRecordListener {
        void onPhotoDelete(int position);
        void onPhotoClick(int position);
    }
}
