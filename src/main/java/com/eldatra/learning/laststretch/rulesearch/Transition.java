package com.eldatra.learning.laststretch.rulesearch;

// Represents a transition in the DFA which we are searching.
public interface Transition
{
}
