/*
 * Singleton Transition whose text form is jump(0); callers share the one instance from
 * getInstance.
 */
package com.eldatra.learning.laststretch.rulesearch;

/** always jumps back to position 0.
 */
public class BeginningOfParent implements Transition {
    private static BeginningOfParent theInstance = new BeginningOfParent();

    public String toString() {
        return "jump(0)";
    }

    public static BeginningOfParent getInstance() {
        return theInstance;
    }
}
