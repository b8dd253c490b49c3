package com.velbenix.recommend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbenix.recommend.R;

/**
 * The download button of an app row: its label follows the state (download, percent, continue,
 * install, open) and, while a download exists, the part done is filled behind the label.
 */
public class DownloadActionButton extends TextView {
    public enum DownloadState {NULL, DOWNLOADING, PAUSE, COMPLETE, OPEN}

    private final Paint fill = new Paint();
    private DownloadState state = DownloadState.NULL;
    private int progress;

    public DownloadActionButton(Context context) {
        this(context, null);
    }

    public DownloadActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0x5533B5E5);
        setGravity(android.view.Gravity.CENTER);
        setState(DownloadState.NULL);
    }

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void setState(DownloadState state) {
        this.state = state == null ? DownloadState.NULL : state;
        updateText();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        updateText();
    }

    private void updateText() {
        switch (state) {
            case DOWNLOADING:
                setText(progress + "%");
                break;
            case PAUSE:
                setText(R.string.download_action_continue);
                break;
            case COMPLETE:
                setText(R.string.download_action_install);
                break;
            case OPEN:
                setText(R.string.download_action_open);
                break;
            default:
                setText(R.string.download_action_download);
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == DownloadState.DOWNLOADING || state == DownloadState.PAUSE) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fill);
        }
        super.onDraw(canvas);
    }
}
