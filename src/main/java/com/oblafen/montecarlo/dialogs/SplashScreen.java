/*
 * Fills a given frame with the shared static view: the frame is emptied, its animation cleared,
 * view added, and the frame set to match its parent in width and height.
 */
package com.oblafen.montecarlo.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SplashScreen {
    /**
     * The constructor adds this view, so it must be set before any SplashScreen is built.
     */
    public static View view;
    Activity activity;
    public SplashScreen(Activity activity, FrameLayout frm) {
        this.activity=activity;
        frm.removeAllViews();
        frm.clearAnimation();
        LayoutInflater myinflate = LayoutInflater.from(activity);
        frm.addView(view);
        frm.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        frm.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

    }

}
