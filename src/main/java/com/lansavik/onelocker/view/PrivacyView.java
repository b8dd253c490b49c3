package com.lansavik.onelocker.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavik.module.applock.ui.activity.MyWebActivity;
import com.lansavik.onelocker.R;

/**
 * The first-run consent screen: the privacy text, links to the agreement, the privacy statement
 * and the experience programme, and Agree / Decline.
 */
public class PrivacyView extends LinearLayout {

    public interface ClickListener {
        void onAgreed(boolean on);
    }

    private ClickListener clickListener;

    public PrivacyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.title_privacy);
        title.setTextSize(22);
        addView(title);

        TextView intro = new TextView(context);
        intro.setText(R.string.privacy_intro);
        intro.setPadding(0, pad / 2, 0, pad / 2);
        addView(intro);

        addLink(R.string.preference_title_agreement, R.string.install_agreemnet);
        addLink(R.string.preference_title_privacystatement, R.string.agree_privacystament);
        addLink(R.string.preference_title_improveexperience, R.string.improveexperience_url);

        Button agree = new Button(context);
        agree.setText(R.string.privacy_agree);
        agree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAgreed(true);
            }
        });
        addView(agree, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Button decline = new Button(context);
        decline.setText(R.string.privacy_decline);
        decline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAgreed(false);
            }
        });
        addView(decline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void notifyAgreed(boolean on) {
        if (clickListener != null) {
            clickListener.onAgreed(on);
        }
    }

    private void addLink(final int titleRes, final int urlRes) {
        TextView link = new TextView(getContext());
        link.setText(titleRes);
        link.setTextColor(0xFF3F51B5);
        link.setPadding(0, 8, 0, 8);
        link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                MyWebActivity.launch(context, context.getString(urlRes), context.getString(titleRes), false);
            }
        });
        addView(link);
    }
}
