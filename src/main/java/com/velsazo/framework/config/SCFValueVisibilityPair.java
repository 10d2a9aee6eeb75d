/*
 * One configured value, held as a string, together with the visibility entries attached to it.
 */
package com.velsazo.framework.config;

import java.util.ArrayList;

public class SCFValueVisibilityPair {

	private String value;
	private ArrayList<String> visibility;

	public SCFValueVisibilityPair() {
		this.visibility = new ArrayList<>();
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; null and all other text
	 * give false.
	 */
	public boolean getBooleanValue() {
		return Boolean.parseBoolean(this.value);
	}

	public ArrayList<String> getVisibility() {
		return this.visibility;
	}

	public void setVisibility(ArrayList<String> visibilities) {
		this.visibility.clear();
		this.visibility.addAll(visibilities);
	}

	public void setValue(String value) {
		this.value = value;
	}
}
