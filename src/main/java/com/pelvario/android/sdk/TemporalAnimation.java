/*
 * Holds the start half of an animation, with its start time and an order value, and has only
 * getters. The ids are stored as given, with no lower-casing here.
 */
package com.pelvario.android.sdk;

import java.util.List;

/*
 * An animation started by startAnimation() that waits for its end.
 */
class TemporalAnimation {

	private String element_id;
	private List<Integer> st_pos;
	private String type;
	private long happens_start;
	private int order;

	TemporalAnimation(String element_id, List<Integer> st_pos, String type, long happens_start, int order) {
		this.element_id = element_id;
		this.st_pos = st_pos;
		this.type = type;
		this.happens_start = happens_start;
		this.order = order;
	}

	String getElement_id() {
		return element_id;
	}

	List<Integer> getSt_pos() {
		return st_pos;
	}

	String getType() {
		return type;
	}

	long getHappens_start() {
		return happens_start;
	}

	int getOrder() {
		return order;
	}
}
