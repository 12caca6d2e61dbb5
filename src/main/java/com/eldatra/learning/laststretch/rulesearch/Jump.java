package com.eldatra.learning.laststretch.rulesearch;

/**
 * Motion forwards or backwards in a document.
 */

public class Jump implements Transition {

    /**
     * The value is stored as given, with no range check.
     */
    private int m_jump;

    public Jump(int jump) {
        m_jump = jump;
    }

    public int jump() {
        return m_jump;
    }

}
