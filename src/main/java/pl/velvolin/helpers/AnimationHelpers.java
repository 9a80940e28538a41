/*
 * Builds a fade-up entrance animation that the caller starts itself.
 */
package pl.velvolin.helpers;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimationHelpers {

    public static AnimatorSet creteFadeUpAnimation(View view) {
        AnimatorSet bouncer = new AnimatorSet();

        float pixels = ViewUtils.convertDpToPixel(40, view.getContext());

        int duration =  330;

        // The view starts 40dp below its resting place and slides up to translationY 0 while alpha
        // rises from 0.6 to 1, both together over 330 ms, slowing toward the end.
        ValueAnimator anim1 = ObjectAnimator.ofFloat(view, "translationY",pixels, 0).setDuration(duration);
        ValueAnimator anim2 = ObjectAnimator.ofFloat(view, "alpha", 0.6f, 1.f).setDuration(duration);

        bouncer.play(anim1).with(anim2);

        bouncer.setInterpolator(new DecelerateInterpolator());

        return bouncer;
    }

}
