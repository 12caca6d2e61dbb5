/*
 * Singleton transition for the end of the parent; toString gives its rule text.
 */
package com.eldatra.learning.laststretch.rulesearch;

public class EndOfParent implements Transition {

	private static EndOfParent theInstance = new EndOfParent();
	
	public String toString() {
		return "forward(\\$)jump(-1)";
	}

	public static EndOfParent getInstance() {
		return theInstance;
	}
	
}
