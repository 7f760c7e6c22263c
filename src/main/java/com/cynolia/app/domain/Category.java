/*
 * Tree node holding name, content and count strings plus child nodes of the same type.
 */
package com.cynolia.app.domain;

import java.util.ArrayList;

public class Category {
	public String name;
	public String content;
	public String count;

	public ArrayList<Category> child;
}
