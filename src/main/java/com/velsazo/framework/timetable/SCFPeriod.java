/*
 * Base for timetable periods that can step forward or backward.
 */
package com.velsazo.framework.timetable;

public abstract class SCFPeriod {

    public abstract void nextPeriod();

    public abstract void previousPeriod();
}
