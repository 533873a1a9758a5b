/*
 * Extends the JzvdStd player so an optional CustomState listener gets numeric codes: 200 after
 * preparation, 404 after an error, and 140 on a fullscreen-button click.
 */
package me.galtevio.tvindosiar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JzvdStd;

public class SuperVideoPlayer extends JzvdStd {

    interface CustomState {
        void onCustomState(Integer state);
    }

    /**
     * Null unless set, in which case customState(...) drops every code.
     */
    CustomState customState;

    public SuperVideoPlayer(Context context) {
        super(context);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The parent handles the click first; 140 is sent only when the player is not already
        // fullscreen.
        if (v.getId() == R.id.fullscreen && currentScreen != SCREEN_WINDOW_FULLSCREEN) {
            customState(140);
        }
    }

    @Override
    public void onStateError() {
        // Each override calls the parent first, so the player's own state handling is done before
        // the listener hears of it.
        super.onStateError();
        customState(404);
    }

    @Override
    public void onStatePrepared() {
        super.onStatePrepared();
        customState(200);
    }

    void customState(Integer i) {
        if (customState != null) customState.onCustomState(i);
    }
}
