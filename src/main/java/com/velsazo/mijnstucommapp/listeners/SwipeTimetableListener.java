/*
 * Gesture listener that turns mostly horizontal flings into period changes on the timetable
 * fragment, while reporting every gesture as unconsumed.
 */
package com.velsazo.mijnstucommapp.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velsazo.mijnstucommapp.controller.fragments.TimetableFragment;

/**
 * Captures horizontal swipe events on the timetable and moves the given
 * fragment to the next or previous period.
 */
public class SwipeTimetableListener extends GestureDetector.SimpleOnGestureListener {

	private TimetableFragment timetableFragment;

	/**
	 * A fling must travel more than 60 px horizontally, move faster than 100 px/s horizontally and
	 * drift no more than 150 px vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_MAX_OFF_PATH = 150;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	public SwipeTimetableListener(TimetableFragment parent) {
		timetableFragment = parent;
	}

	@Override
	public boolean onFling(MotionEvent startEvent,
			MotionEvent endEvent, float velocityX, float velocityY) {
		try {
			// Rejects diagonal or vertical flings first; for example, a 200 px vertical drift
			// never changes the period.
			if (Math.abs(startEvent.getY() - endEvent.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			// right to left swipe
			if (startEvent.getX() - endEvent.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				timetableFragment.nextPeriod();
			} else if (endEvent.getX() - startEvent.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				timetableFragment.previousPeriod();
			}
		} catch (Exception e) {

		}
		// Returns false in every case, so the fling is reported as unconsumed.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

}
