/*
 * Keeps the tutor's id, uuid, sex and list of children in package-private fields filled through
 * setters.
 */
package com.pelvario.android.sdk;

import java.util.List;

/*
 * The tutor (parent or teacher) that is logged in, or that owns the
 * player. The id stays -1 while no tutor is known.
 */
class FullTutor {

	/**
	 * Starts at -1 rather than the int default of 0, so the field reads -1 until setTutor_id runs.
	 */
	int tutor_id = -1;
	String tutor_uuid;
	String sex;
	List<Player> children;

	int getTutor_id() {
		return tutor_id;
	}

	void setTutor_id(int tutor_id) {
		this.tutor_id = tutor_id;
	}

	String getTutor_uuid() {
		return tutor_uuid;
	}

	void setTutor_uuid(String tutor_uuid) {
		this.tutor_uuid = tutor_uuid;
	}

	void setSex(String sex) {
		this.sex = sex;
	}

	void setchildren(List<Player> children) {
		this.children = children;
	}
}
