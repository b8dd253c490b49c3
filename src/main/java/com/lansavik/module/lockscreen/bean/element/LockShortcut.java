/*
 * Tappable shortcut icon that opens the phone dialler, the messaging app or the camera, chosen by
 * its special id. While active (pressed) it shows the pressed image over a background; otherwise
 * it shows the normal image. Each change of pressed state reloads the image through refresh. A
 * click launches using the view's context, and attaching to a LockScreenActivity registers the
 * shortcut as its service listener.
 */
package com.lansavik.module.lockscreen.bean.element;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.service.LockServiceListener;
import com.lansavik.module.lockscreen.view.LockImageView;
import com.lansavik.R;

public class LockShortcut extends TouchableImageElement implements LockServiceListener {

    /**
     * "call" and "sms" are also accepted; launch normalises them to "phone" and "message".
     */
    private String specialId;
    private String intentUri;
    private String pressedImageUri;

    public LockShortcut() {
    }

    /**
     * Sets only the touch area; the drawn size still comes from the view.
     */
    public LockShortcut(int touchWidth, int touchHeight) {
        setTouchWidth(touchWidth);
        setTouchHeight(touchHeight);
    }

    /**
     * Maps "call" to "phone" and "sms" to "message"; any other value passes through unchanged, and
     * if it matches no case in launch nothing happens.
     */
    private String normalizeKey(String v) {
        String out = v;
        if ("call".equals(v)) {
            out = "phone";
        } else if ("sms".equals(v)) {
            out = "message";
        }
        return out;
    }

    public void launch(Context context) {
        if (!TextUtils.isEmpty(specialId)) {
            // The normalised key is written back, so getSpecialId returns "phone" after a launch
            // that started as "call".
            specialId = normalizeKey(specialId);

            switch (specialId) {
                case "phone":
                    // CALL_BUTTON opens the dial screen; it does not place a call.
                    Intent phone = new Intent("android.intent.action.CALL_BUTTON");
                    try {
                        context.startActivity(phone);
                    } catch (ActivityNotFoundException e) {
                        Logger.getInstance().error("Unable to launch phone: " + e);
                    }
                    break;
                case "message":
                    Intent sms = new Intent(Intent.ACTION_MAIN);
                    sms.addCategory(Intent.CATEGORY_DEFAULT);
                    // The messaging app is resolved by this MIME type rather than by a package
                    // name.
                    sms.setType("vnd.android-dir/mms-sms");
                    try {
                        context.startActivity(sms);
                    } catch (ActivityNotFoundException e) {
                        Logger.getInstance().error("Unable to launch messaging: " + e);
                    }
                    break;
                case "camera":
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // Finds the activity that handles image capture, then starts that app's
                        // launcher entry instead, so the full camera app opens and no result is
                        // expected. Catching Exception also covers a null ResolveInfo when no
                        // camera app exists.
                        final ResolveInfo mInfo = context.getPackageManager().resolveActivity(camera,
                                0);
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(mInfo.activityInfo.packageName,
                                mInfo.activityInfo.name));
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // NEW_TASK allows the start from a context that is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(intent);
                    } catch (Exception e) {
                        Logger.getInstance().error("Unable to launch camera: " + e);
                    }

                    break;
            }
        }
    }

    @Override
    protected void loadImage(LockImageView view, int viewWidth, int viewHeight) {
        String current = getImageUri();
        // Pressed state: the pressed image is shown over the camera background drawable; otherwise
        // the background is cleared.
        if (isActive()) {
            current = getPressedImageUri();
            view.setBackgroundResource(R.drawable.lockscreen_camera_background);
        } else {
            view.setBackgroundDrawable(null);
        }
        // The same padding is applied in both states, so the icon does not shift when pressed.
        int padding = (int) view.getResources().getDimension(R.dimen.camera_img_padding);
        view.setPadding(padding, padding, padding, padding);
        // Loads at the image's own size with no resize or crop, unlike the base loadImage.
        getRequestCreator().load(current).into(view);
    }

    @Override
    public void attachTo(Object object) {
        super.attachTo(object);
        if (object instanceof LockScreenActivity) {
            ((LockScreenActivity) object).registerListener(this);
        }
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public void setIntentUri(String uri) {
        this.intentUri = uri;
    }

    public void setPressedImageUri(String pressedImageUri) {
        this.pressedImageUri = pressedImageUri;
    }

    @Override
    protected void onActiveChanged(boolean active) {
        refresh();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("．LockShortcut{");
        sb.append("mSpecialId='").append(specialId).append('\'');
        sb.append(super.toString());
        sb.append(", mIntentUri='").append(intentUri).append('\'');
        sb.append('}').append('\n');
        return sb.toString();
    }

    public String getSpecialId() {
        return specialId;
    }

    @Override
    public void onClick() {
        launch(getContext2());
    }

    public String getPressedImageUri() {
        return pressedImageUri;
    }
}
