package com.eldatra.learning.laststretch.rulesearch;

/**
 * Producers check addMore and stop generating states once it returns false.
 */
public interface StateCollection
{
    // Adds another search state.
    void addState(ForwardSearchState state);

    // Returns true if more states can be accepted.
    // This might return false once a sufficient number
    // of states have been added.
    boolean addMore();
}
