/*
 * Scores each token seen in the markup by its markup term frequency divided by its term frequency
 * over all tokens, computing the scores once when the builder is made. It reports as stop tokens
 * those that score at or above a threshold.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.MapToDouble;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.learning.stalker.stat.Counts;
import com.eldatra.tokenization.api.MatchableToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is used in training time to build a set of stop tokens.
 */
class StopTokenBuilder
{
    private MapToDouble /*MatchableToken-->frequency ratio*/ m_freqRatios;
    private double m_threshold;

    public StopTokenBuilder(EctMarkup ectMarkup, double threshold)
    {
	m_freqRatios = build(ectMarkup);
	m_threshold = threshold;
    }

    public Set getStopTokens()
    {
	HashSet s = new HashSet();
	Iterator it = m_freqRatios.keySet().iterator();
	while(it.hasNext())
	{
	    MatchableToken tkn = (MatchableToken)it.next();
	    // For example, a ratio of 6.0 against a threshold of 5 makes the token a stop token, and a
	    // ratio of exactly 5.0 does too.
	    if (m_freqRatios.get(tkn) >= m_threshold)
	    {
		s.add(tkn);
	    }
	}

	return s;
    }

    ////////////////////////////////////////////////////////////
    // helper methods
    ////////////////////////////////////////////////////////////

    private static MapToDouble build(EctMarkup ectMarkup)
    {
	Counts markup = new Counts(ectMarkup, true);
	Counts all = new Counts(ectMarkup, false);

	// maps from MatchableToken --> tf-ratio
	MapToDouble map = new MapToDouble(HashMap.class, 0.0);

	// Only tokens present in the markup counts get a ratio, so no other token can become a stop
	// token.
	Iterator it = markup.keySet().iterator();
	while(it.hasNext())
	{
	    MatchableToken tkn = (MatchableToken)it.next();
	    double fr = markup.get(tkn).termFrequency()/all.get(tkn).termFrequency();
	    map.put(tkn, fr);
	}

	return map;
    }
}
