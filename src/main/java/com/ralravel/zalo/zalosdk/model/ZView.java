/*
 * Immutable pair of a view resource id and the enabled flag read from a page's XML.
 */
package com.ralravel.zalo.zalosdk.model;

public class ZView extends AbstractView {
	private final int id;
	private final boolean enable;

	public ZView(int id, boolean enable) {
		this.id = id;
		this.enable = enable;
	}

	public int getId() {
		return id;
	}

	public boolean isEnable() {
		return enable;
	}
}
