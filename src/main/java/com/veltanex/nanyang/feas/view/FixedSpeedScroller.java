/*
 * Makes every scroll started through either startScroll overload last mDuration milliseconds,
 * which is 250 unless setTime changes it.
 */
package com.veltanex.nanyang.feas.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滚动时长的 Scroller（ViewPager 翻页速度）
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setTime(int time) {
		mDuration = time;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration is dropped, so a ViewPager's computed timing cannot shorten or
		// lengthen page turns.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
