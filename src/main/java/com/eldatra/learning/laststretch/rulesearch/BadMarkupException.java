/*
 * Checked exception with an optional message and no state of its own.
 */
package com.eldatra.learning.laststretch.rulesearch;

public class BadMarkupException extends Exception {
    public BadMarkupException() {
    }
    public BadMarkupException(String msg) {
        super(msg);
    }
}
