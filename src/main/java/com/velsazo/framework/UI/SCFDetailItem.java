/*
 * Holds one detail row's int id, its detail text and an int color; the id is read and written
 * through the TitleId accessors, and the color is 17170432 unless the three-argument constructor
 * or setColor supplies another value.
 */
package com.velsazo.framework.UI;

public class SCFDetailItem {
	private int id;
	private String detail;
	private int color;
	
	public SCFDetailItem() {
		this.color = 17170432;
	}
	
	public SCFDetailItem(int id, String detail) {
		this.id = id;
		this.detail = detail;
		this.color = 17170432;
	}
	
	public SCFDetailItem(int id, String detail, int color) {
		this.id = id;
		this.detail = detail;
		this.color = color;
	}
	
	public void setTitleId(int id) {
		this.id = id;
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
	
	public int getTitleId() {
		return this.id;
	}
	
	public String getDetailString() {
		return detail;
	}
}
