/*
 * Fixed int codes one through seven as static constants; instances carry no state.
 */
package com.cynolia.app.domain;

public class LogLevel {
	public static final int Info = 1;
	public static final int Err = 2;
	public static final int Update = 3;
	public static final int Access = 4;
	public static final int Search = 5;
	public static final int Sahre = 6;
	public static final int Scan = 7;
}
