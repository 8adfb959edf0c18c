/*
 * Pairs an element id with a goal id, both lower-cased once in the constructor and read-only
 * afterwards.
 */
package com.pelvario.android.sdk;

import java.util.Locale;

/*
 * An element and the goal element it has to reach. Both ids are kept
 * lower-cased, as the SDK looks elements up by them.
 */
public class Target {

	private String element_id;
	private String goal;

	public Target(String element_id, String goal) {
		// A null id stays null rather than throwing.
		this.element_id = (element_id == null) ? null : element_id.toLowerCase(Locale.ENGLISH);
		this.goal = (goal == null) ? null : goal.toLowerCase(Locale.ENGLISH);
	}

	public String getElement_id() {
		return element_id;
	}

	public String getGoal() {
		return goal;
	}
}
