/*
 * Holds one animation whose start and end positions, type, duration and limits are all given at
 * once, as addFixedAnimation and addFixedAnimations take it. Unlike TemporalAnimation, it does not
 * wait for a later end call. The constructor lower-cases both ids and stores everything else as
 * given, and only getters follow, so an instance does not change after it is built.
 */
package com.pelvario.android.sdk;

import java.util.List;
import java.util.Locale;

/*
 * An animation of an element whose start and end are known in advance.
 * The element and sound ids are kept lower-cased, as the SDK looks them up by them.
 */
public class Animation {

	private String element_id;
	private String sound_id;
	private List<Integer> st_pos;
	private List<Integer> end_pos;
	private String type;
	private long duration;
	private int max_x;
	private int max_y;
	private List<DynamicField> extra_fields;

	public Animation(String element_id, String sound_id, List<Integer> st_pos, List<Integer> end_pos, String type,
			long duration, int max_x, int max_y, List<DynamicField> extra_fields) {
		// Locale.ENGLISH gives the same mapping on any device locale, so "Cat" becomes "cat"; a
		// null id stays null rather than throwing.
		this.element_id = (element_id == null) ? null : element_id.toLowerCase(Locale.ENGLISH);
		this.sound_id = (sound_id == null) ? null : sound_id.toLowerCase(Locale.ENGLISH);
		this.st_pos = st_pos;
		this.end_pos = end_pos;
		this.type = type;
		this.duration = duration;
		this.max_x = max_x;
		this.max_y = max_y;
		this.extra_fields = extra_fields;
	}

	public String getElement_id() {
		return element_id;
	}

	public String getSound_id() {
		return sound_id;
	}

	public List<Integer> getSt_pos() {
		return st_pos;
	}

	public List<Integer> getEnd_pos() {
		return end_pos;
	}

	public String getType() {
		return type;
	}

	public long getDuration() {
		return duration;
	}

	public int getMax_x() {
		return max_x;
	}

	public int getMax_y() {
		return max_y;
	}

	public List<DynamicField> getExtra_fields() {
		return extra_fields;
	}
}
