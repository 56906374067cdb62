/*
 * Nested scroll view that never takes touch events from its children. onInterceptTouchEvent always
 * returns false but feeds events to its own scrolling: down and cancel always, move and up only
 * while scrollViewState is 2. onTouchEvent always reports the event as handled.
 */
package com.jaldalia.genlang.frag.fg_duo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class lila_scrollview_windo extends NestedScrollView
{

	/**
	 * Public, and reset to -1 on every up event; only the value 2 lets move and up events reach
	 * the scroll handling.
	 */
	public int scrollViewState = -1;

	public lila_scrollview_windo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	// feeds the events to the own scroll handling but never intercepts them from the children
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		switch(action)
		{
			case MotionEvent.ACTION_DOWN:

				super.onTouchEvent(ev);
				break;


			case MotionEvent.ACTION_MOVE:

				if(scrollViewState == 2) super.onTouchEvent(ev);
				break;


			case MotionEvent.ACTION_UP:

				if(scrollViewState == 2) super.onTouchEvent(ev);
				// Resetting here means each new gesture needs the state set to 2 again before it
				// can scroll.
				scrollViewState = -1;
				break;

			case MotionEvent.ACTION_CANCEL:

				super.onTouchEvent(ev);
				break;
		}

		return false;
	}





	@Override
	public boolean onTouchEvent(MotionEvent motionevent)
	{
		super.onTouchEvent(motionevent);
		// Returning true keeps this view receiving the rest of the gesture, whatever the
		// superclass returned.
		return true;
	}





}
