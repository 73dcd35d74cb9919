/*
 * A ViewPager whose touch interception catches an IllegalArgumentException from the parent class
 * and then reports the event as not intercepted. The event therefore stays with the child view
 * instead of crashing.
 */
package com.bribetia.comp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放PhotoView的ViewPager：缩放时的多点触摸异常不再抛出
 */
public class CustViewPager extends ViewPager {

	public CustViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
