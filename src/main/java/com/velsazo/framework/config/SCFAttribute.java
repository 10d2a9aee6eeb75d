/*
 * Value/visibility pairs configured for one module attribute, kept in a list that the constructor
 * creates once.
 */
package com.velsazo.framework.config;

import java.io.Serializable;
import java.util.ArrayList;

public class SCFAttribute implements Serializable {

	private ArrayList<SCFValueVisibilityPair> valueVisibilityPair;

	public SCFAttribute() {
		this.valueVisibilityPair = new ArrayList<>();
	}

	public ArrayList<SCFValueVisibilityPair> getValueVisibilityPairs() { return this.valueVisibilityPair; }

	public void setValueVisibilityPairs(ArrayList<SCFValueVisibilityPair> valueVisibilityPair) {
		// Refills the existing list instead of replacing it, so a list obtained earlier from the
		// getter stays current; the argument must be non-null.
		this.valueVisibilityPair.clear();
		this.valueVisibilityPair.addAll(valueVisibilityPair);
	}

	public void addValueVisibilityPair(SCFValueVisibilityPair valueVisibilityPair) {
		this.valueVisibilityPair.add(valueVisibilityPair);
	}
}
