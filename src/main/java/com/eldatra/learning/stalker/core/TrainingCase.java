/*
 * Carries one labelled example as token positions: the page it comes from, the concept's span and
 * the span of its enclosing parent, all as public fields that TrainingCases reads directly.
 */
package com.eldatra.learning.stalker.core;

/**
 *
 * a single training case in raw format for training
 *
 */
public class TrainingCase {

    //--------------------------------------------------------------
    // Public members
    //--------------------------------------------------------------

    public int m_fileIndex;

    /**
     * Negative cases store -1 here and in m_conceptEnd.
     */
    public int m_conceptStart;

    public int m_conceptEnd;

    /**
     * Start of the parent span that contains the concept.
     */
    public int m_parentStart;

    public int m_parentEnd;

    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------
    public TrainingCase(int fileIndex, int conceptStart, int conceptEnd,
            int parentStart, int parentEnd) {
        
        m_fileIndex = fileIndex;
        m_conceptStart = conceptStart;
        m_conceptEnd = conceptEnd;
        m_parentStart = parentStart;
        m_parentEnd = parentEnd;
    }

    /**
     * Prints only the numbers, e.g. {file=0 start=5 end=7 parentStart=0 parentEnd=20}.
     */
    public String toString() {
        return "{file="+ m_fileIndex +
            " start=" + m_conceptStart +
            " end=" + m_conceptEnd + 
            " parentStart=" + m_parentStart +
            " parentEnd=" +m_parentEnd + "}";
    }
}
