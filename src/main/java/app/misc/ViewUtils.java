/*
 * Runs a two-stage card flip: one ObjectAnimator turns the front view to 90 degrees; when it ends,
 * the front is hidden and reset, the back is shown or kept invisible, the half listener fires, and
 * a second animator turns the back from -90 to 0 before the end listener fires. resetView cancels
 * animations on a view and clears its rotation.
 */
package app.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 翻卡动画：正面绕 Y 轴转到 90 度后换成背面，再从 -90 度转回 0 度。
 */
public class ViewUtils {

    public interface FlipAnimationListener {
        void onAnimationEnd();
    }

    /**
     * @param front         翻开前显示的视图（遮掩视图）
     * @param back          翻开后显示的视图（内容视图）
     * @param durationMs    整个翻转的时长，两半各占一半
     * @param hideAfterFlip 为 true 时翻开后内容保持不可见
     * @param halfListener  转到一半、换面时调用
     * @param endListener   翻转结束时调用
     */
    public static void flip(int position, View front, View back, int durationMs, boolean hideAfterFlip,
                            FlipAnimationListener halfListener, FlipAnimationListener endListener) {
        AppLogger.logDebug("ViewUtils", "flip position: " + position);
        // Negative durations count as 0, and odd ones lose a millisecond: 301 gives two halves of
        // 150.
        long half = Math.max(durationMs, 0) / 2;
        // Camera distance scales with screen density so the perspective of the turn looks the same
        // at any density.
        float distance = 8000 * front.getResources().getDisplayMetrics().density;
        front.setCameraDistance(distance);
        back.setCameraDistance(distance);
        ObjectAnimator out = ObjectAnimator.ofFloat(front, "rotationY", 0f, 90f).setDuration(half);
        final ObjectAnimator in = ObjectAnimator.ofFloat(back, "rotationY", -90f, 0f).setDuration(half);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                front.setVisibility(View.GONE);
                // Resetting the front's angle here lets it be shown again upright later without
                // another animation.
                front.setRotationY(0f);
                back.setVisibility(hideAfterFlip ? View.INVISIBLE : View.VISIBLE);
                if (halfListener != null) {
                    halfListener.onAnimationEnd();
                }
                // The second half starts only after the swap, so the back is never visible while
                // the front is still turning.
                in.start();
            }
        });
        in.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
        out.start();
    }

    /**
     * 取消视图上的动画并恢复角度
     */
    public static void resetView(View view) {
        view.animate().cancel();
        view.clearAnimation();
        // Rotation is zeroed last so the view ends upright even if it was stopped mid-turn.
        view.setRotationY(0f);
    }
}
