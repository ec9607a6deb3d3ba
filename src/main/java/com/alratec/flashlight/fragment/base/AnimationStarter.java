/*
 * Runnable that starts one given animation on one given view when it runs; BaseFragment posts it
 * to its content view to play the entry animation.
 */
package com.alratec.flashlight.fragment.base;

import android.view.View;
import android.view.animation.Animation;

class AnimationStarter implements Runnable {
    final BaseFragment fragment;
    final View view;
    final Animation animation;

    AnimationStarter(BaseFragment fragment, View view, Animation animation) {
        this.fragment = fragment;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(animation);
    }
}
