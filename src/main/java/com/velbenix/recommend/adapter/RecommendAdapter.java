package com.velbenix.recommend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.data.model.AppInfo;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.adapter.BaseRecyclerAdapter;
import com.lansavik.baseui.adapter.BaseViewHolder;
import com.lansavik.baseui.adapter.OnItemClickListener;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.modules.recommend.RecommendMarker;
import com.velbenix.recommend.R;
import com.velbenix.recommend.model.RecommendItem;

import java.util.List;

import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.base.DownloadListener;

/**
 * Rows of recommended tools (icon, name, brief, an action labelled by the download state); a tap
 * on a row or its action goes to the item click listener. Between attach and detach every
 * download state change redraws the list.
 */
public class RecommendAdapter extends BaseRecyclerAdapter<RecommendMarker, BaseViewHolder> {

    private final AppDownloadManager downloadManager;
    private final Picasso imageLoader;
    private OnItemClickListener itemClickListener;

    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStateChanged(long id, int state) {
            notifyDataSetChanged();
        }
    };

    public RecommendAdapter(Context context, List<? extends RecommendMarker> items) {
        super(context, (List<RecommendMarker>) items);
        downloadManager = AppDownloadManager.getInstance(context);
        imageLoader = Picasso.with(context);
    }

    public void attach() {
        downloadManager.addListener(downloadListener);
    }

    public void detach() {
        downloadManager.removeListener(downloadListener);
    }

    public RecommendMarker getElement(int position) {
        return getItem(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = new BaseViewHolder(inflater.inflate(R.layout.rec_item_dashi, parent, false));
        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.findViewById(R.id.action).setOnClickListener(itemClickListener);
        return holder;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        View row = holder.itemView;
        TextView action = (TextView) row.findViewById(R.id.action);
        OnItemClickListener.setPosition(row, position);
        OnItemClickListener.setPosition(action, position);
        if (!(getItem(position) instanceof RecommendItem)) {
            return;
        }
        AppInfo app = ((RecommendItem) getItem(position)).getItem();
        imageLoader.load(app.getIconUrl()).placeholder(R.drawable.pic_default_app)
                .into((ImageView) row.findViewById(R.id.icon));
        ((TextView) row.findViewById(R.id.title)).setText(app.getName());
        ((TextView) row.findViewById(R.id.desc)).setText(app.getBrief());
        switch (downloadManager.getStatus(app.getAppId(), app.getType())) {
            case 0:
            case 1:
            case 4:
                action.setText(R.string.download_action_pause);
                break;
            case 2:
                action.setText(R.string.download_action_continue);
                break;
            case 3:
                action.setText(R.string.download_action_install);
                break;
            default:
                action.setText(PackageUtils.checkVersion(context, app.getPackageName(), 0, false) != 0
                        ? R.string.download_action_open : R.string.download_action_download);
                break;
        }
    }
}
