/*
 * Holds a single list of Category entries and has no behavior.
 */
package com.cynolia.app.domain;

import java.util.ArrayList;

public class Store {
	public ArrayList<Category> cat;
}
