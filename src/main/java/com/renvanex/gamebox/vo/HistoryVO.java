/*
 * Holds one history entry as four strings, where the date and duration getters reshape the stored
 * text and return it unchanged when it can't be reshaped.
 */
package com.renvanex.gamebox.vo;

public class HistoryVO {
	private String date;
	private String server;
	private String druing;
	private String gold;

	public String getDate() {
		String dateStr = "";
		try {
			// Drops everything up to the first '-', so "a-b" gives "b"; with no '-', idx is -1 and
			// substring(0) returns the whole text, while a null date returns null from the catch.
			int idx = date.indexOf('-');
			dateStr = date.substring(idx + 1);

		} catch (Exception e) {

			dateStr = date;
		}
		return dateStr;
	}

	public void setDate(String date) {

		this.date = date;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getDruing() {
		String tm = "";
		try {
			// Integer division by 60, so "125" gives "2分"; text that is not a whole number is
			// returned as stored.
			int druingInt = Integer.parseInt(druing);
			tm = (druingInt / 60) + "分";

		} catch (Exception e) {
			tm = druing;
		}

		return tm;
	}

	public void setDruing(String druing) {
		this.druing = druing;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

}
