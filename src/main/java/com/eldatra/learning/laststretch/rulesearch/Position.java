package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Range;
import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenList;

/**
 * A cursor into a token list, limited to a range of it. The position starts at -1 and must be set
 * before getToken is called.
 */
public class Position
{
    private TokenList m_tokenList;

    // The left and right bounds designate a section in the document.
    // This is useful, for example, for matchers which should not
    // match anchors beyond the position.  Effectively, we are
    // matching a subsequence.
    private Range m_bounds;

    // The absolute position of the search.
    // This is -1 if the position is uninitialized.
    private int m_tokenPosition;

    /**
     * Constructor.
     */
    public Position(TokenList tokenList, Range bounds)
    {
	m_tokenList = tokenList;
	m_bounds = bounds;
	m_tokenPosition = -1;
    }

    // Sets the current position.
    public void setTokenPosition(int tokenPosition)
    {
	m_tokenPosition = tokenPosition;
    }

    // Gets the token at the current position.
    public MatchableToken getToken()
    {
	// Any negative position counts as unset, not only the initial -1. It raises an Error rather
	// than a checked exception.
	if (m_tokenPosition < 0)
	{
	    throw new Error("position not initialized.");
	}
	return (MatchableToken)m_tokenList.getToken(m_tokenPosition);
    }

    public TokenList getTokenList()
    {
	return m_tokenList;
    }

    public int getTokenPosition()
    {
	return m_tokenPosition;
    }

    public int getLeftBound()
    {
	// The bounds are read from the range on every call. Matchers use them so they do not look past
	// the section.
	return m_bounds.left();
    }

    public int getRightBound()
    {
	return m_bounds.right();
    }

}
