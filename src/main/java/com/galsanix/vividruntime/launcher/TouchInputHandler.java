package com.galsanix.vividruntime.launcher;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the game view's touches and answers the navigation (game pad) state.
 */
public class TouchInputHandler implements View.OnTouchListener {
	public boolean onTouch(View v, MotionEvent me) {
		handleTouchEvent(me);
		return true;
	}

	/** The engine reads the game's touches natively; nothing is kept here. */
	public void handleTouchEvent(MotionEvent me) {
	}

	/** 1 while the navigation (the slide-out game pad) is hidden, otherwise 0. */
	public int getNavigationHidden(Configuration configuration) {
		return configuration.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES ? 1 : 0;
	}
}
