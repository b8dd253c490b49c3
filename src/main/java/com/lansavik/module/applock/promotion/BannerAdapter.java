/*
 * Adapts a list of AppItem banners for the scrolling gallery, each row a single fixed-ratio image
 * loaded with Picasso. Rows are inflated once by createView and carry a BannerHolder tag, which
 * getView reads again when a view is reused.
 */
package com.lansavik.module.applock.promotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;
import com.lansavik.module.applock.R;
import com.lansavik.view.scrollgallery.RatioImageView;
import com.velbenix.recommend.model.AppItem;

import java.util.List;

public class BannerAdapter extends ArrayAdapter<AppItem> {

    Picasso imageLoader;

    public BannerAdapter(Context context, List<AppItem> banners) {
        super(context, 0, banners);
        this.imageLoader = Picasso.with(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BannerHolder holder;
        if (view == null) {
            view = createView(parent);
        }
        AppItem banner = getItem(position);
        // Every view reaching this line was made by createView, either now or earlier, so its tag
        // is always a BannerHolder.
        holder = (BannerHolder) view.getTag();
        // An empty URL skips loading, so a recycled view is reset to the placeholder image.
        if (!TextUtils.isEmpty(banner.imageUrl)) {
            imageLoader.load(banner.imageUrl).placeholder(R.drawable.empty_img).into(holder.cover);
        } else {
            // Cancelling stops a pending load from an earlier banner in this reused view from
            // replacing the placeholder.
            imageLoader.cancelRequest(holder.cover);
            holder.cover.setImageResource(R.drawable.empty_img);
        }
        return view;
    }

    private View createView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_banner, parent, false);
        BannerHolder holder = new BannerHolder(view);
        view.setTag(holder);
        return view;
    }

    private class BannerHolder {
        RatioImageView cover;

        BannerHolder(View view) {
            cover = (RatioImageView) view.findViewById(R.id.cover);
            // Every cover gets the same fixed ratio of 0.4.
            cover.setRatio(0.4f);
        }
    }
}
