/*
 * One element of a landmark: it tests a position, merges with another token, reports its literal,
 * stop-token and ghost properties, and converts to a tokenizer matcher.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.tokenization.api.Matcher;

import java.util.Set;

public interface MatchToken {
    public boolean matches(Position position);

    public void union(MatchToken token);

    public boolean uniqueLiteral();

    public boolean hasUniqueDisjunct();

    public boolean isGhost();

    public boolean isStopToken(Set stopTokens);

    public Matcher toMatcher();
}
