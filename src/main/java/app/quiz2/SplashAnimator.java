package app.quiz2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

/**
 * Fades and grows the splash logo in, then runs the completion set through setOnComplete. The
 * completion is read when the animation ends, so it may be set after start().
 */
public class SplashAnimator {
    private static final long DURATION = 1200;

    private final View logoView;
    private final Activity activity;
    private AnimatorSet animatorSet;
    private Runnable onComplete;

    public SplashAnimator(View logoView, Activity activity) {
        this.logoView = logoView;
        this.activity = activity;
    }

    public void setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
    }

    public void start() {
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(logoView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(logoView, View.SCALE_X, 0.5f, 1f),
                ObjectAnimator.ofFloat(logoView, View.SCALE_Y, 0.5f, 1f));
        animatorSet.setDuration(DURATION);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onComplete != null && !activity.isFinishing()) onComplete.run();
            }
        });
        animatorSet.start();
    }

    /**
     * Cancels a running animation; the completion does not run then.
     */
    public void stop() {
        if (animatorSet != null) animatorSet.cancel();
    }
}
