/*
 * Holds a public array of strings and nothing else.
 */
package com.dralefen.utils;

public class UMStrings {
	public String[] strings;
}
