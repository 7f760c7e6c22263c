/*
 * Plain long fields: calendar parts, then separate days, hours, minutes and seconds counts.
 */
package com.cynolia.app.domain;

public class DateInfo {
	public long year;
	public long month;
	public long day;

	public long hour;
	public long minute;
	public long second;

	public long days;
	public long hours;
	public long minutes;
	public long seconds;

}
