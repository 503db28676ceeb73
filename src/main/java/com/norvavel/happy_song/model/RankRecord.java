/*
 * Holds one leaderboard row as plain properties: a player's name, score and rank, with no checks
 * on the values.
 */
package com.norvavel.happy_song.model;

public class RankRecord {

	private String name;
	private int point;
	private int rank;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
