/*
 * Stands for one position as seen from a parent region: either a real token, or one of three
 * shared markers for the parent's start, its end, or a place outside it. The type code decides
 * what the instance prints, how it compares and hashes, and which MatchToken it turns into. Only
 * tokens and the end marker can become match tokens.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.extract.core.PositionMatcher;

/**
 * A StalkerToken is either a token part of the parent,
 * "^" representing the beginning of the parent, or "$"
 * representing the end of the parent, or "<out>" representing
 * anything that is not part of the parent.
 */
public class StalkerTokenInParent
{
    private static final int PARENT_BEGIN_TYPE = -1;
    private static final int STALKER_TOKEN_TYPE = 0;
    private static final int PARENT_END_TYPE = 1;
    private static final int OUTSIDE_TYPE = 2;

    public static final StalkerTokenInParent PARENT_BEGIN = new StalkerTokenInParent(PARENT_BEGIN_TYPE);
    public static final StalkerTokenInParent PARENT_END = new StalkerTokenInParent(PARENT_END_TYPE);
    public static final StalkerTokenInParent OUTSIDE = new StalkerTokenInParent(OUTSIDE_TYPE);

    private int m_type;
    private MatchableToken m_token;
    private TokenizationContext m_tokenizationContext;  // used when returning match token.

    public StalkerTokenInParent(MatchableToken token, TokenizationContext tokenizationContext)
    {
	m_type = STALKER_TOKEN_TYPE;
	m_token = token;
	m_tokenizationContext = tokenizationContext;
    }

    private StalkerTokenInParent(int type)
    {
	m_type = type;
	m_token = null;
	m_tokenizationContext = null;
    }

    public boolean isStalkerToken()
    {
	return m_type == STALKER_TOKEN_TYPE;
    }

    public boolean isOutside()
    {
	return m_type == OUTSIDE_TYPE || m_type == PARENT_BEGIN_TYPE;  // consider "^" to be outside the parent
    }

    public MatchableToken getToken()
    {
	return m_token;
    }

    public MatchToken getMatchToken()
    {
	switch (m_type)
	{
	case STALKER_TOKEN_TYPE:
	    // The context is needed only here, so the markers leave it null.
	    return new LiteralSetMatchToken(m_token, m_tokenizationContext);
	case PARENT_END_TYPE:
	    try
	    {
		PositionMatcher pm = PositionMatcher.getEndOfParentInstance();
		// The end marker becomes a ghost match token around the end-of-parent position matcher;
		// any exception while getting that matcher is rethrown as an Error.
		return new StalkerMatchToken(pm, true);
	    }
	    catch (Exception e)
	    {
		throw new Error("exception?: " + e);
	    }
	// The begin and outside markers have no match token, so they throw.
	default:
	    throw new Error("bad type.");
	}
    }

    public int hashCode()
    {
	// Markers hash to their type code, for example -1 for the begin marker, and tokens hash to the
	// token's own hash, which agrees with equals below.
	return m_type == STALKER_TOKEN_TYPE ? m_token.hashCode() : m_type;
    }

    public boolean equals(Object obj)
    {
	if (!(obj instanceof StalkerTokenInParent))
	{
	    return false;
	}
	StalkerTokenInParent other = (StalkerTokenInParent)obj;
	if (m_type != other.m_type)
	{
	    return false;
	}
	if (m_type == STALKER_TOKEN_TYPE)
	{
	    return m_token.equals(other.m_token);
	}
	else
	{
	    // Two markers of the same type are equal whatever their instance.
	    return true;
	}
    }

    public String toString()
    {
	switch (m_type)
	{
	case PARENT_BEGIN_TYPE:
	    return "^";
	case STALKER_TOKEN_TYPE:
	    return m_token.toString();
	case PARENT_END_TYPE:
	    return "$";
	case OUTSIDE_TYPE:
	    return "<out>";
	default:
	    throw new Error("bad type.");
	}
    }
}
