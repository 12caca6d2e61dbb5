package com.eldatra.learning.laststretch.rulesearch;

/**
 * No training samples were provided to the search, so there's nothing to learn.
 */
public class NoTrainingSamplesException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it. The message is always the same.
     */
    public NoTrainingSamplesException() {
        super("Nothing to learn.");
    }
}
