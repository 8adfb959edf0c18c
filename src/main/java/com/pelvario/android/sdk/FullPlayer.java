/*
 * Holds the player data read from the API in package-private fields. All six fields have setters,
 * but only nickname, months and player_uuid have getters, so the other fields are reached through
 * the fields themselves.
 */
package com.pelvario.android.sdk;

/*
 * A player with all the data that the Pelvario API gives of it.
 */
class FullPlayer {

	int player_id;
	String nickname;
	int months;
	String player_uuid;
	String sex;
	int tutor_id;

	void setPlayer_id(int player_id) {
		this.player_id = player_id;
	}

	String getNickname() {
		return nickname;
	}

	void setNickname(String nickname) {
		this.nickname = nickname;
	}

	int getMonths() {
		return months;
	}

	void setMonths(int months) {
		this.months = months;
	}

	String getPlayer_uuid() {
		return player_uuid;
	}

	void setPlayer_uuid(String player_uuid) {
		this.player_uuid = player_uuid;
	}

	void setSex(String sex) {
		this.sex = sex;
	}

	void setTutor_id(int tutor_id) {
		this.tutor_id = tutor_id;
	}
}
