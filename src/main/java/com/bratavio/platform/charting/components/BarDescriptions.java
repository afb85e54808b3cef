package com.bratavio.platform.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * The text shown for each bar, in x order (e.g. the formatted usage of a day).
 */
public class BarDescriptions {

	private final List<String> descriptions;

	public BarDescriptions(List<String> descriptions) {
		this.descriptions = descriptions == null ? new ArrayList<String>() : descriptions;
	}

	public String get(int index) {
		return index >= 0 && index < descriptions.size() ? descriptions.get(index) : null;
	}

	public int size() {
		return descriptions.size();
	}
}
