/*
 * Draws a bitmap fitted to the view that can be dragged with one finger and pinch-zoomed with two.
 * onTouchEvent only records the gesture: it sets mode (1 fitted, 2 zoom in, 3 zoom out, 4 drag),
 * the drag delta or new scale and midpoint, then invalidates. onDraw rebuilds the matrix for that
 * mode. The drawing methods and the touch handler share offsetX/offsetY (image top-left),
 * imageWidth/imageHeight (drawn size) and scale, which drawFitted initialises along with minScale.
 * A layout pass must set viewWidth and viewHeight before the first fitted draw.
 */
package com.lansavik.module.applock.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片缩放
 */
public class ZoomImageView extends View {
    private int viewWidth;
    private int viewHeight;
    private float midX;
    private float midY;
    private float imageWidth;
    private float imageHeight;
    private float deltaX;
    private float deltaY;
    private float offsetX;
    private float offsetY;

    private float scale;
    private float scaleRatio;
    private float minScale;
    private double lastDistance;

    private Matrix matrix = new Matrix();
    private Bitmap image;

    /**
     * -1 means no previous finger position, so the first move of a drag yields a zero delta.
     */
    private float lastX = -1;
    private float lastY = -1;

    private int mode = 1;

    public ZoomImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setImageBitmap(Bitmap image) {
        this.image = image;
        // drawFitted sets only one offset per image, so both are cleared here for a fresh fit.
        mode = 1;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    @Override
    protected void onLayout(boolean isLayoutChanged, int left, int top, int right, int bottom) {
        super.onLayout(isLayoutChanged, left, top, right, bottom);
        if (isLayoutChanged) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Baseline finger distance; each later two-finger move is compared against it.
                    lastDistance = spacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    float currentX = event.getX();
                    float currentY = event.getY();
                    if ((lastX == -1) && (lastY == -1)) {
                        lastX = currentX;
                        lastY = currentY;
                    }
                    mode = 4;
                    deltaX = currentX - lastX;
                    deltaY = currentY - lastY;

                    // A drag step is cancelled per axis if it would move the image's left/top edge
                    // inside the view or its right/bottom edge inside the view. E.g. with view
                    // width 1080, image width 2000 and offsetX -900, a delta of -50 gives 1080 +
                    // 950 = 2030 > 2000, so deltaX becomes 0.
                    if ((offsetX + deltaX) > 0) {
                        deltaX = 0;
                    } else if (((viewWidth - (offsetX + deltaX)) > imageWidth)) {
                        deltaX = 0;
                    }
                    if ((offsetY + deltaY) > 0) {
                        deltaY = 0;
                    } else if ((viewHeight - (offsetY + deltaY)) > imageHeight) {
                        deltaY = 0;
                    }
                    invalidate();
                    // Updated even when the delta was cancelled, so the next step is measured from
                    // here.
                    lastX = currentX;
                    lastY = currentY;
                } else if (event.getPointerCount() == 2) {
                    calcMidPoint(event);
                    double distance = spacing(event);

                    // Spreading fingers selects mode 2 (zoom in); closing them selects mode 3
                    // (zoom out).
                    if (distance > lastDistance) {
                        mode = 2;
                    } else {
                        mode = 3;
                    }
                    // Scaling proceeds only while there is room and is clamped to minScale..4x
                    // minScale. E.g. minScale 0.5, scale 1.8 and ratio 1.25 give 2.25, clamped to
                    // 2.0.
                    if ((mode == 2 && scale < minScale * 4)
                            || (mode == 3 && scale > minScale)) {
                        scaleRatio = (float) (distance / lastDistance);
                        scale *= scaleRatio;
                        if (scale > minScale * 4) {
                            scale = minScale * 4;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }
                        invalidate();
                        // Advances only when a scale step was applied.
                        lastDistance = distance;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger resets the drag anchor so the next drag starts without a
                // jump.
                lastX = -1;
                lastY = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the finger being lifted, so 2 means one finger
                // remains and needs a fresh anchor.
                if (event.getPointerCount() == 2) {
                    lastX = -1;
                    lastY = -1;
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            switch (mode) {
                case 1:
                    drawFitted(canvas);
                    break;
                case 2:
                case 3:
                    drawScaled(canvas);
                    return;
                case 4:
                    drawDragged(canvas);
                    return;
                default:
                    break;
            }
            canvas.drawBitmap(image, matrix, null);
        }
    }

    private void drawScaled(Canvas canvas) {
        matrix.reset();
        matrix.postScale(scale, scale);

        float width = image.getWidth() * scale;
        float height = image.getHeight() * scale;

        float postX;
        float postY;

        // An image narrower than the view is centred on that axis. A wider one is zoomed about the
        // pinch midpoint, then clamped so no gap shows at either edge.
        if (width < viewWidth) {
            postX = (viewWidth - width) / 2;
        } else {
            // Keeps the midpoint fixed: midX - (midX - offsetX) * ratio. E.g. midX 500, offsetX 0
            // and ratio 1.2 give postX = -100.
            postX = midX * (1 - scaleRatio) + offsetX * scaleRatio;
            if (postX > 0) {
                postX = 0;
            } else if (viewWidth - postX > width) {
                postX = viewWidth - width;
            }
        }
        if (height < viewHeight) {
            postY = (viewHeight - height) / 2;
        } else {
            postY = midY * (1 - scaleRatio) + offsetY * scaleRatio;
            if (postY > 0) {
                postY = 0;
            } else if (viewHeight - postY > height) {
                postY = viewHeight - height;
            }
        }
        matrix.postTranslate(postX, postY);
        // Saved for the next drag bounds check and zoom step.
        offsetX = postX;
        offsetY = postY;
        imageWidth = width;
        imageHeight = height;
        canvas.drawBitmap(image, matrix, null);
    }

    private void drawDragged(Canvas canvas) {
        matrix.reset();
        // No bounds check here; onTouchEvent has already zeroed any delta that would expose an
        // edge.
        float x = offsetX + deltaX;
        float y = offsetY + deltaY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        offsetX = x;
        offsetY = y;
        canvas.drawBitmap(image, matrix, null);
    }

    private void drawFitted(Canvas canvas) {
        if (image != null) {
            matrix.reset();
            float scale = 1.0f;
            int iw = image.getWidth();
            int ih = image.getHeight();
            // A small image is enlarged until one side touches the view. E.g. view 1080x1920
            // (0.5625) and image 400x400 (1.0): vr < ir, so scale = 1080/400 = 2.7, and the
            // 1080-pixel height is centred with translateY 420.
            if ((iw <= viewWidth) && (ih <= viewHeight)) {
                float vr = (viewWidth * 1.0f) / viewHeight;
                float ir = (image.getWidth() * 1.0f) / image.getHeight();
                if (vr > ir) {
                    scale = viewHeight / (ih * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateX = (viewWidth - iw * scale) / 2;
                    matrix.postTranslate(translateX, 0);
                    offsetX = translateX;
                    // The fitted scale becomes the zoom-out limit and the base of the 4x zoom-in
                    // limit.
                    minScale = scale;
                    this.scale = scale;
                } else {
                    scale = viewWidth / (iw * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateY = (viewHeight - ih * scale) / 2;
                    matrix.postTranslate(0, translateY);
                    offsetY = translateY;
                    minScale = scale;
                    this.scale = scale;
                }
                imageWidth = iw * minScale;
                imageHeight = ih * minScale;
            } else {
                // A large image is scaled by the side that overflows more in proportion to the
                // view; that side fills the view and the other is centred.
                if ((iw * 1.0f) / viewWidth > (ih * 1.0f) / viewHeight) {
                    // E.g. view 1000x2000 and image 3000x3000: 3.0 > 1.5, so scale ≈ 0.333 and the
                    // 1000-pixel height sits at translateY 500.
                    scale = viewWidth / (iw * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateY = (viewHeight - ih * scale) / 2;
                    matrix.postTranslate(0, translateY);
                    offsetY = translateY;
                    minScale = scale;
                    this.scale = scale;
                } else {
                    scale = viewHeight / (ih * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateX = (viewWidth - iw * scale) / 2;
                    matrix.postTranslate(translateX, 0);
                    offsetX = translateX;
                    minScale = scale;
                    this.scale = scale;
                }
                imageWidth = iw * minScale;
                imageHeight = ih * minScale;
            }
            canvas.drawBitmap(image, matrix, null);
        }
    }

    //计算两点距离
    private double spacing(MotionEvent event) {
        // Only pointers 0 and 1 are read, so any third finger is ignored.
        float dx = Math.abs(event.getX(0) - event.getX(1));
        float dy = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(dx * dx + dy * dy);
    }

    private void calcMidPoint(MotionEvent event) {
        float firstLocationX = event.getX(0);
        float firstLocationY = event.getY(0);
        float secondLocationX = event.getX(1);
        float secondLocationY = event.getY(1);

        // drawScaled uses this midpoint as the zoom centre.
        midX = (firstLocationX + secondLocationX) / 2;
        midY = (firstLocationY + secondLocationY) / 2;
    }
}
