/*
 * A mutable holder of a player's nickname, months and UUID, each with a getter and a setter; the
 * handler's player callbacks pass these to the application.
 */
package com.pelvario.android.sdk;

/*
 * A player as the application sees it: what it reads to pick one.
 */
public class Player {

	private String nickname;
	private int months;
	private String UUID;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getMonths() {
		return months;
	}

	public void setMonths(int months) {
		this.months = months;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}
}
