package com.animation.compat;

import android.animation.ObjectAnimator;

/**
 * Replacement for the animation compat library, which no registry serves: it hands on to
 * android.animation.ObjectAnimator and has only the members MainActivity calls.
 */
public class ObjectAnimatorCompat {

    final ObjectAnimator animator;

    private ObjectAnimatorCompat(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static ObjectAnimatorCompat ofFloat(Object target, String propertyName, float[] values) {
        return new ObjectAnimatorCompat(ObjectAnimator.ofFloat(target, propertyName, values));
    }
}
