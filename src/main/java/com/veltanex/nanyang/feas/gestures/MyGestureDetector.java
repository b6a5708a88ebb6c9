/*
 * Defines how motion events reach a gesture detector, which reports scaling and notifies a
 * listener.
 */
package com.veltanex.nanyang.feas.gestures;

import android.view.MotionEvent;

public interface MyGestureDetector {

    boolean onTouchEvent(MotionEvent e);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
