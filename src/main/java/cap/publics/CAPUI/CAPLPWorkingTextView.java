/*
 * TextView that pulses its alpha between full and 0.3 while startAnimation is in effect;
 * stopAnimation ends the pulse and restores full opacity.
 */
package cap.publics.CAPUI;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Status text that fades in and out while work goes on.
 */
public class CAPLPWorkingTextView extends TextView {
    /**
     * The animator drives the view's alpha property by name; each half cycle takes 600 ms, and
     * REVERSE fades it back instead of jumping to 1.
     */
    public final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f);

    public CAPLPWorkingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setDuration(600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
    }

    public void startAnimation() {
        animator.start();
    }

    public void stopAnimation() {
        // cancel leaves alpha wherever the fade stopped, so it is set back to 1.
        animator.cancel();
        setAlpha(1f);
    }
}
