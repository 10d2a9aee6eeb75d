/*
 * Node of the module tree read from the JSON configuration, holding a module's name, icon, class
 * name, ordering, colours, attribute map, visibility list and optional child modules. Gson maps
 * the keys class, color_icon and color_background onto the differently named fields.
 */
package com.velsazo.framework.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SCFModule implements Serializable {

	private String name;
	private String icon;
	@SerializedName("class")
	private String className;
	private SCFModule[] modules;
	private HashMap<String, SCFAttribute> attributes;
	private ArrayList<String> visibility;
	private int ordering;
	@SerializedName("color_icon")
	private String colorIcon;
	@SerializedName("color_background")
	private String colorBackground;

	/**
	 * Gson calls a no-argument constructor when one exists, so attributes and visibility begin as
	 * empty collections if the JSON leaves those keys out.
	 */
	public SCFModule() {
		this.attributes = new HashMap<>();
		this.visibility = new ArrayList<>();
	}

	public SCFModule(String name, SCFModule[] modules) {
		this.attributes = new HashMap<>();
		this.visibility = new ArrayList<>();
		this.name = name;
		this.modules = modules;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

    public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public SCFModule[] getModules() {
		return modules;
	}

	/**
	 * Unlike SCFConfig.getModule this accepts a null or empty child array and returns null;
	 * otherwise the first child with a matching name wins, so duplicate names resolve to the
	 * earliest entry.
	 */
	public SCFModule getModule(String name) {
		if (this.modules != null && this.modules.length > 0) {
			for (SCFModule module : this.modules) {
				if (module.getName().equals(name)) {
					return module;
				}
			}
		}
		return null;
	}

	public void setModule(SCFModule[] modules) {
		this.modules = modules;
	}

	public HashMap<String, SCFAttribute> getAttributes() {
		return this.attributes;
	}

	/**
	 * Keeps the caller's map itself, whereas setVisibility copies into the existing list.
	 */
	public void setAttributes(HashMap<String, SCFAttribute> attributes) {
		this.attributes = attributes;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public String getColorIcon() {
		return this.colorIcon;
	}

	public void setColorIcon(String colorIcon) {
		this.colorIcon = colorIcon;
	}

	public String getColorBackground() {
		return this.colorBackground;
	}

	public void setColorBackground(String colorBackground) {
		this.colorBackground = colorBackground;
	}

	public ArrayList<String> getVisibility() { return this.visibility; }

	/**
	 * Refills the list made in the constructor, so a list obtained earlier from getVisibility sees
	 * the new entries; the argument must be non-null.
	 */
	public void setVisibility(ArrayList<String> visibility) {
		this.visibility.clear();
		this.visibility.addAll(visibility);
	}

}
