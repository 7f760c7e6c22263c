/*
 * Declares an empty class with no fields or methods.
 */
package com.cynolia.app.view;

public class MyPopup
{
}
