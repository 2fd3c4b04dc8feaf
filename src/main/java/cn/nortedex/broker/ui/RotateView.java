/*
 * An ImageView that plays one of two rotation animations in turn, one on each rotate call.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.nortedex.broker.R;

public class RotateView extends ImageView {
    private Context context;
    /**
     * Selects the next animation: false picks rotate_image and true picks rotate_image_turn.
     */
    private boolean turned = false;
    private boolean isRotating = false;
    public RotateView(Context context) {
        super(context);
        this.context = context;
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void rotate() {
        if (!isRotating) {
            isRotating = true;
            Animation rotate = AnimationUtils.loadAnimation(context,
                    turned ? R.anim.rotate_image_turn : R.anim.rotate_image);
            rotate.setRepeatMode(Animation.INFINITE);
            // fillAfter keeps the final pose and a repeat count of 0 plays the animation once. The
            // image therefore stays where the last animation ended.
            rotate.setFillAfter(true);
            rotate.setRepeatCount(0);
            startAnimation(rotate);
            turned = !turned;
            isRotating = false;
        }
    }
}
