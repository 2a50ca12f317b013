/*
 * Passes each touch event to the wrapped TouchInputHandler and always reports it as consumed,
 * dropping any exception the delegate throws.
 */
package com.galsanix.vividruntime.launcher;

import android.view.MotionEvent;
import android.view.View;

// タッチイベントを委譲先に転送する
final class ForwardingTouchListener extends TouchInputHandler {
    TouchInputHandler delegate;
    
    ForwardingTouchListener(TouchInputHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent me)
    {
        try {delegate.handleTouchEvent(me);} catch(Exception e) {}
        return true;
        }
    }
