/*
 * The transition with no landmark, used as the key of a root's initial child; it prints as noop().
 */
package com.eldatra.learning.laststretch.rulesearch;

public class NullTransition implements Transition {
    public String toString() {
        return "noop()";
    }
}
