/*
 * Loads the native trainer library when constructed, then picks which native learning routine to
 * run for a TrainingCases set and returns that routine's rule text. The choice rests on the set's
 * flags and statistics, and only the documents and the positive cases are passed to the native
 * call.
 */
package com.eldatra.learning.stalker.core;

/**
 *
 * This is just a java proxy for the native-code trainer library
 *
 */
public class StalkerProxy {

    //--------------------------------------------------------------
    // Private class members
    //--------------------------------------------------------------

    private int m_maxRefinements;

    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------
    public StalkerProxy() {
        // The library must be loaded before any native method runs; if loading fails, the
        // constructor throws.
        System.loadLibrary("StalkerJavaLayer");
        m_maxRefinements = 20000;
    }

    //--------------------------------------------------------------
    // Native methods
    //--------------------------------------------------------------
    private native String ffnLearnItemRule(byte[][] docs, TrainingCase[] examples);
    private native String fbLearnItemRule(byte[][] docs, TrainingCase[] examples);
    private native String ffnLearnIterRule(byte[][] docs, TrainingCase[] examples);
    private native String fbLearnIterRule(byte[][] docs, TrainingCase[] examples);

    /**
     * Iteration sets go to fbLearnIterRule and list sets to fbLearnItemRule; single items use
     * fbLearnItemRule when there are negative cases or the average trailing context is shorter
     * than the average item, e.g. items averaging 3 tokens with 15 trailing tokens go to
     * ffnLearnItemRule instead.
     */
    public String learnRule(TrainingCases tc) {
        byte[][] docs = tc.getDocuments();
        TrainingCase[] examples = tc.getTrainingCases();
        String ruleText = null;

        if (tc.isIteration()) {
            ruleText = fbLearnIterRule(docs, examples);
        } else
        if(tc.isList()) {
            ruleText = fbLearnItemRule(docs, examples);
        } else {
            // single item case
            if(tc.hasMissingValues() ||
               tc.getAverageTrailingContextLength() < tc.getAverageItemLength()) {
                // missing values or tiny trailing context
                ruleText = fbLearnItemRule(docs, examples);
            } else {
                ruleText = ffnLearnItemRule(docs, examples);
            }
        }

        return ruleText;
    }
}
