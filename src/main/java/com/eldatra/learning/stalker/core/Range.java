package com.eldatra.learning.stalker.core;

/**
 *
 * a range of token positions, both ends inclusive; begin is not required to be at most end
 *
 */
public class Range {

    //--------------------------------------------------------------
    // Public members
    //--------------------------------------------------------------

    public int begin;

    public int end;

    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------
    public Range(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public String toString() {
        return "(" + begin + ", " + end + ")";
    }
}
