/*
 * Holds an int allpage and a list of Product records, nothing else.
 */
package com.cynolia.app.domain;

import java.util.ArrayList;

public class WeiTu {
	public int allpage;
	public ArrayList<Product>data;
}
