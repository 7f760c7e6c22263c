/*
 * Holds two strings, thumb and pic, with no behavior of its own.
 */
package com.cynolia.app.domain;

public class Img {
	public String thumb;
	public String pic;

}
