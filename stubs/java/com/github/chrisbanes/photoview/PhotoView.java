/*
 * Stand-in for PhotoView (not served here): an ImageView that keeps the zoom range it is given and
 * reports taps on the picture and outside it. Pinch zoom is not rebuilt.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    public interface OnOutsidePhotoTapListener {
        void onOutsidePhotoTap(ImageView imageView);
    }

    private float minimumScale = 1f;
    private float mediumScale = 1.75f;
    private float maximumScale = 3f;
    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsidePhotoTapListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinimumScale(float scale) {
        minimumScale = scale;
    }

    public void setMediumScale(float scale) {
        mediumScale = scale;
    }

    public void setMaximumScale(float scale) {
        maximumScale = scale;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsidePhotoTapListener = listener;
    }

    /**
     * 点在图片内报告相对位置（0..1），点在图片外报告外部点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on every finger lift, where the library waits for a confirmed single tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawable = getDrawable();
            int w = drawable == null ? 0 : drawable.getIntrinsicWidth();
            int h = drawable == null ? 0 : drawable.getIntrinsicHeight();
            // Assumes the picture sits unscaled and centred, unlike the library, which uses its
            // drawn bounds, so a scaled image gives other fractions.
            float left = (getWidth() - w) / 2f;
            float top = (getHeight() - h) / 2f;
            float x = event.getX() - left;
            float y = event.getY() - top;
            if (w > 0 && h > 0 && x >= 0 && y >= 0 && x <= w && y <= h) {
                if (photoTapListener != null) {
                    photoTapListener.onPhotoTap(this, x / w, y / h);
                    return true;
                }
            } else if (outsidePhotoTapListener != null) {
                outsidePhotoTapListener.onOutsidePhotoTap(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
