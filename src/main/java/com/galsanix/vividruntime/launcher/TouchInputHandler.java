package com.galsanix.vividruntime.launcher;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the game view's touches and answers the navigation (game pad) state.
 */
public class TouchInputHandler implements View.OnTouchListener {
	/** the last touch: MotionEvent action and position */
	int lastAction = -1;
	float lastX = 0;
	float lastY = 0;

	public TouchInputHandler() {
	}

	public boolean onTouch(View v, MotionEvent me) {
		handleTouchEvent(me);
		return true;
	}

	public void handleTouchEvent(MotionEvent me) {
		lastAction = me.getActionMasked();
		lastX = me.getX();
		lastY = me.getY();
	}

	/** 1 while the navigation (the slide-out game pad) is hidden, otherwise 0. */
	public int getNavigationHidden(Configuration configuration) {
		return configuration.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES ? 1 : 0;
	}
}
