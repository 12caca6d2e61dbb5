package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.tokenization.api.Matcher;
import com.eldatra.tokenization.api.TokenMatcher;
import com.eldatra.wrap.extract.core.PositionMatcher;

import java.util.Set;

/**
 * This class is a light witted wrapper around the matcher objects
 * that are used in the standard Stalker algorithm.  Note that
 * unlike other match tokens, this is NOT hierarchally based.
 */
public class StalkerMatchToken implements MatchToken
{
    // either TokenMatcher or PositionMatcher
    private Matcher m_matcher;
    private boolean m_ghost;

    /**
     * The matcher must be a TokenMatcher or a PositionMatcher. Any other Matcher fails with a
     * ClassCastException in matches.
     */
    public StalkerMatchToken(Matcher matcher, boolean ghost)
    {
	m_matcher = matcher;
	m_ghost = ghost;
    }

    public StalkerMatchToken(TokenMatcher matcher)
    {
	this(matcher, false);
    }

    public boolean matches(Position position)
    {
	if (m_matcher instanceof TokenMatcher)
	{
	    // A token matcher tests only the token at the position.
	    return ((TokenMatcher)m_matcher).matches(position.getToken());
	}
	else
	{
	    // A position matcher gets the index and both bounds. Any non-negative result counts as a
	    // match.
	    return ((PositionMatcher)m_matcher).match(position.getTokenPosition(),
		    position.getLeftBound(), position.getRightBound()) >= 0;
	}
    }

    public void union(MatchToken token)
    {
	throw new Error("unsupported");
    }

    public boolean uniqueLiteral()
    {
	throw new Error("unimplemented");
    }

    public boolean hasUniqueDisjunct()
    {
	return false;
    }

    public String toString()
    {
	return m_matcher.toString();
    }

    public int hashCode()
    {
	// Hash and equality depend only on the matcher. Ghost and non-ghost wrappers around the same
	// matcher are equal.
	return m_matcher.hashCode();
    }

    public boolean equals(Object obj)
    {
	if (!(obj instanceof StalkerMatchToken))
	{
	    return false;
	}
	return m_matcher.equals(((StalkerMatchToken)obj).m_matcher);
    }

    public boolean isGhost()
    {
	return m_ghost;
    }

    public boolean isStopToken(Set stopTokens)
    {
	// Never treated as a stop token, whatever the set holds.
	return false;
    }

    public Matcher toMatcher()
    {
	return m_matcher;
    }
}
