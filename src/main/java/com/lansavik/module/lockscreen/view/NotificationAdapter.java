package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavik.R;
import com.lansavik.modules.notification.model.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the lock screen's notification panel: icon, title, text and time.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {
    private final LockNotification panel;
    private final Context context;
    private List<Notification> notifications = new ArrayList<>();

    public NotificationAdapter(LockNotification panel, Context context) {
        this.panel = panel;
        this.context = context;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    public Notification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_lock_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Notification n = notifications.get(position);
        holder.title.setText(n.getTitle());
        holder.text.setText(n.getText());
        holder.time.setText(DateUtils.formatDateTime(context, n.getTime(), DateUtils.FORMAT_SHOW_TIME));
        if (n.getIcon() != null) {
            holder.icon.setImageIcon(n.getIcon());
        } else {
            holder.icon.setImageDrawable(null);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView text;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.notification_icon);
            title = (TextView) itemView.findViewById(R.id.notification_title);
            text = (TextView) itemView.findViewById(R.id.notification_text);
            time = (TextView) itemView.findViewById(R.id.notification_time);
        }
    }
}
