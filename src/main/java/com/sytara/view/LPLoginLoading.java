/*
 * Builds a looping frame animation from twelve numbered drawables and puts it on the given
 * ImageView. show starts the animation and cancel stops it.
 */
package com.sytara.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

/**
 * 加载动画
 */

public class LPLoginLoading {

    private ImageView gh_loading_view;

    private AnimationDrawable animationDrawable;

    public LPLoginLoading(Context context, ImageView imgView) {
         gh_loading_view = imgView;
        animationDrawable = new AnimationDrawable();
        // i runs from 1 to 12, so the resources gh_login_loading1 through gh_login_loading12 must
        // exist. A missing name makes getIdentifier return 0, and loading id 0 throws.
        for (int i = 1; i < 13; i++) {
            Drawable frame = ContextCompat.getDrawable(context, context.getResources().getIdentifier("gh_login_loading" + i, "drawable", context.getPackageName()));
            // Each frame lasts 100 ms, so one cycle of 12 frames takes 1.2 s.
            animationDrawable.addFrame(frame, 100);
        }
        animationDrawable.setOneShot(false);
        gh_loading_view.setImageDrawable(animationDrawable);

    }


    public void cancel() {

        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    public void show() {
        if (animationDrawable != null) {
            // The start is posted so it runs later on the view's UI thread. The isRunning check
            // means repeated show calls start the animation only once.
            gh_loading_view.post(new Runnable() {
                @Override
                public void run() {
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
            });
        }
    }

}
