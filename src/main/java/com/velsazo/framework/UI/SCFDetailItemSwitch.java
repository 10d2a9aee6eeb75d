/*
 * Holds the title, detail text, color and on/off state for a row with a switch, plus the Switch
 * widget and notification setting attached to it. The notification-setting constructor copies the
 * setting's enabled flag once; afterwards setEnabled only changes this object's own field and
 * nothing here keeps the two in step.
 */
package com.velsazo.framework.UI;

import android.widget.Switch;

import com.velsazo.framework.notifications.SCFNotificationSetting;

public class SCFDetailItemSwitch {
	protected String title;
	protected String detail;
	protected int color;
	private boolean enabled;
	private Switch newSwitch;
	private SCFNotificationSetting notificationSetting;
	
	public SCFDetailItemSwitch(String title, String detail, SCFNotificationSetting notificationSetting) {
		this.title = title;
		this.detail = detail;
		this.color = 17170432;
		this.notificationSetting = notificationSetting;
		// Reads isEnabled at once, so passing a null setting throws a NullPointerException here.
		this.enabled = notificationSetting.isEnabled();
	}
	
	/**
	 * No notification setting is stored, so getNotificationSetting returns null until one is set,
	 * and the row starts enabled.
	 */
	public SCFDetailItemSwitch(String title, String detail, int color) {
		this.title = title;
		this.detail = detail;
		this.color = color;
		this.enabled = true;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getColor() {
		return this.color;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDetailString() {
		return detail;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * The widget is only stored for later lookup through getSwitch; its checked state is not read
	 * or written here.
	 */
	public void setSwitch(Switch newSwitch) {
		this.newSwitch = newSwitch;
	}
	
	public Switch getSwitch() { return this.newSwitch; }
	
	public SCFNotificationSetting getNotificationSetting() { return notificationSetting; }
	
	public void setNotificationSetting(SCFNotificationSetting notificationSetting) 
	{ this.notificationSetting = notificationSetting; }
	
}
