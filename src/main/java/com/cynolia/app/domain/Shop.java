/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.cynolia.app.domain;

public class Shop {
}
