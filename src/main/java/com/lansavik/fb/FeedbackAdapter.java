/*
 * Shows each reply of a feedback conversation as a list row, reading the conversation's reply list
 * afresh on every count, type and bind call. getItemViewType picks view type 0 for developer
 * replies and 1 otherwise, createHolder inflates the matching layout, and bindHolder fills in a
 * formatted time and HTML-rendered text. User replies also get their bubble background tinted with
 * the theme's primary color.
 */
package com.lansavik.fb;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private Conversation conversation;

    public FeedbackAdapter(Context context,Conversation conversation) {
        this.context = context;
        this.conversation = conversation;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Nothing is cached here, so replies added to the conversation appear once the adapter is
        // notified.
        return conversation.getReplyList().size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        Reply reply = conversation.getReplyList().get(position);
        int viewType = 0;
        // Only a type equal to "dev_reply" gives 0; any other type, null included, gives 1.
        if ("dev_reply".equals(reply.type)) {
            viewType = 0;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(FeedbackViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder( viewGroup,  i);
    }

    public FeedbackViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        FeedbackViewHolder holder = null;
        if(viewType == 0){
            View view = inflater.inflate(R.layout.item_feedback_dev,viewGroup,false);
            holder = new FeedbackViewHolder(view);
        }else {
            View view = inflater.inflate(R.layout.item_feedback_user,viewGroup,false);
            holder = new FeedbackViewHolder(view);
        }
        return holder;
    }


    public void bindHolder(FeedbackViewHolder holder, int position) {
        Reply reply = conversation.getReplyList().get(position);
        // Padding is read before the background is replaced and written back afterwards, because
        // setting a background drawable can overwrite the view's padding with the drawable's own.
        if ("user_reply".equals(reply.type)) {
            int paddingLeft = holder.contentView.getPaddingLeft();
            int paddingTop = holder.contentView.getPaddingTop();
            int paddingRight = holder.contentView.getPaddingRight();
            int paddingBottom = holder.contentView.getPaddingBottom();
            applyTintedBackground(holder.contentView, paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // created_at is taken as milliseconds since the epoch and shown as year-month-day
        // hour:minute in the default time zone.
        Date date = new Date(reply.created_at);
        holder.timeView.setText(simpleDateFormat.format(date));
        // Content is parsed as HTML, so tags such as the font tag the activity prepends are
        // rendered instead of shown as text.
        holder.contentView.setText(Html.fromHtml(reply.content));
    }

    private void applyTintedBackground(View view, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        Drawable background = view.getBackground();
        // A view without a background keeps its look and its padding.
        if(background != null){
            background = tintDrawable(background, ColorStateList.valueOf(getThemeColor()));
            view.setBackgroundDrawable(background);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private int getThemeColor() {
        TypedValue tv = new TypedValue();
        // With resolveRefs true, the final ARGB value of a color attribute ends up in tv.data.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        return tv.data;
    }

    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // The wrapped drawable, not the original, carries the tint, so callers must put the
        // returned one on the view.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    class FeedbackViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView contentView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.text_time);
            contentView = (TextView) itemView.findViewById(R.id.text_content);
        }
    }
}
