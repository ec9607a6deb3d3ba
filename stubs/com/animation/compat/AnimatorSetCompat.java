package com.animation.compat;

import android.animation.AnimatorSet;

/**
 * Replacement for the animation compat library, which no registry serves: it hands on to
 * android.animation.AnimatorSet and has only the members MainActivity calls.
 */
public class AnimatorSetCompat {

    private final AnimatorSet animatorSet = new AnimatorSet();

    public AnimatorSetCompat setDuration(long duration) {
        animatorSet.setDuration(duration);
        return this;
    }

    public void play(ObjectAnimatorCompat animator) {
        animatorSet.play(animator.animator);
    }

    public void start() {
        animatorSet.start();
    }
}
