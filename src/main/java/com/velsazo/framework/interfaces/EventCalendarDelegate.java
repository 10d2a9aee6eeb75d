/*
 * Callback telling a delegate whether events are visible, as a boolean.
 */
package com.velsazo.framework.interfaces;

public interface EventCalendarDelegate {

    void areEventsVisible(boolean visible);

}
