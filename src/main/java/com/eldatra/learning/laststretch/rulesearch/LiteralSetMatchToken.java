/*
 * A match token made of a set of literal tokens, each with a count of how many times it was added.
 * A position matches when its token is one of the literals. union() sums another set's counts into
 * this one, and the counts drive hasUniqueDisjunct, equals and hashCode. matchingWildcards keeps
 * the most specific non-text matchers from the tokenizer that accept every literal and wraps them
 * as match tokens.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.agent.common.Loggers;
import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.Matcher;
import com.eldatra.tokenization.api.TokenMatcher;
import com.eldatra.tokenization.api.Tokenizer;
import com.eldatra.tokenization.impl.TextMatcher;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiteralSetMatchToken implements MatchToken {
    /**
     * Keys are literal tokens and values are Integer add counts. Only the keys decide matching;
     * the counts matter for hasUniqueDisjunct, equality and hashing.
     */
    private Map m_literalTokens = new HashMap(1);

    private TokenizationContext m_tokenizationContext;

    public LiteralSetMatchToken(MatchableToken token, TokenizationContext tokenizationContext) {
        this(tokenizationContext);
        add(token);
    }

    public LiteralSetMatchToken(TokenizationContext tokenizationContext) {
        m_tokenizationContext = tokenizationContext;
    }

    public void add(MatchableToken token) {
        add(token, 1);
    }

    /**
     * Adds c to the token's count, or starts it at c when the token is absent. For example, a
     * token added once and then unioned with a set holding it twice ends at 3.
     */
    private void add(MatchableToken token, int c) {
        Integer i = (Integer)m_literalTokens.get(token);
        if (i == null) {
            i = new Integer(c);
        } else {
            i = new Integer(i.intValue()+c);
        }
        m_literalTokens.put(token, i);
    }

    public boolean matches(Position position) {
        return m_literalTokens.containsKey(position.getToken());
    }

    /**
     * Only another literal set can be unioned; any other MatchToken throws an Error. Counts are
     * summed per literal, and the argument's map is only read.
     */
    public void union(MatchToken token) {
        if (! (token instanceof LiteralSetMatchToken)) {
            throw new Error("unimplemented");
        }
        Collection entries = ((LiteralSetMatchToken)token).m_literalTokens.entrySet();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            add((MatchableToken)entry.getKey(), ((Integer)entry.getValue()).intValue());
        }
    }

    public boolean uniqueLiteral() {
        return m_literalTokens.size() == 1;
    }

    /**
     * True when some literal has a count below 2, meaning it was added only once. An empty set
     * gives false.
     */
    public boolean hasUniqueDisjunct() {
        Iterator it = m_literalTokens.values().iterator();
        while (it.hasNext()) {
            Integer count = (Integer)it.next();
            if (count.intValue() < 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the literals with " | " in the map's iteration order, each shown through a TextMatcher
     * built from its text.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        Iterator it = m_literalTokens.keySet().iterator();
        while (it.hasNext()) {
            if (! first) {
                sb.append(" | ");
            }
            first = false;
            MatchableToken token = (MatchableToken)it.next();
            sb.append(new TextMatcher(token.getText(), true).toString());
        }
        return sb.toString();
    }

    public int hashCode() {
        return m_literalTokens.hashCode();
    }

    /**
     * Two sets are equal only with the same literals and the same counts, so {a:1} differs from
     * {a:2}.
     */
    public boolean equals(Object obj) {
        if (! (obj instanceof LiteralSetMatchToken)) {
            return false;
        }
        return m_literalTokens.equals(((LiteralSetMatchToken)obj).m_literalTokens);
    }

    /**
     * Match tokens for the most specific wildcard matchers that match
     * every literal in this set.
     */
    public List matchingWildcards() {
        // Removes each candidate that the tokenizer finds more general than some other remaining
        // candidate, which leaves the most specific ones. The inner scan finishes before any
        // removal, and a matcher already removed is no longer compared against.
        Tokenizer tokenizer = m_tokenizationContext.getTokenizer();
        Set matchers = allMatchingWildcards();
        Iterator it1 = matchers.iterator();
        while (it1.hasNext()) {
            TokenMatcher m1 = (TokenMatcher)it1.next();
            boolean mostSpecific = true;
            Iterator it2 = matchers.iterator();
            while (mostSpecific && it2.hasNext()) {
                TokenMatcher m2 = (TokenMatcher)it2.next();
                if (tokenizer.isMoreGeneral(m1, m2)) {
                    mostSpecific = false;
                }
            }
            if (! mostSpecific) {
                it1.remove();
            }
        }
        List l = new ArrayList();
        Iterator it = matchers.iterator();
        while (it.hasNext()) {
            TokenMatcher m = (TokenMatcher)it.next();
            StalkerMatchToken smt = new StalkerMatchToken(m);
            l.add(smt);
        }
        Loggers.searchLogger.debug(toString() + " matched by " + l);
        return l;
    }

    /**
     * Candidates come from the matchers of one arbitrary literal, because a wildcard that matches
     * every literal must match that one too. Text matchers are dropped, and so is any matcher that
     * rejects another literal. An empty set yields the shared immutable empty set.
     */
    public Set allMatchingWildcards() {
        if (m_literalTokens.isEmpty()) {
            return Collections.EMPTY_SET;
        }
        MatchableToken someToken = (MatchableToken)m_literalTokens.keySet().iterator().next();
        Set matchers = someToken.getMatchers();
        Iterator it = matchers.iterator();
        while (it.hasNext()) {
            TokenMatcher m = (TokenMatcher)it.next();
            if ((! (m instanceof TextMatcher)) && matchesAll(m)) {
                // it stays
            } else {
                it.remove();
            }
        }
        return matchers;
    }

    /**
     * Splits the set into one single-literal token per literal, each with count 1 and using the
     * given context rather than this one's.
     */
    public List eachLiteralAsMatchToken(TokenizationContext tokenizationContext) {
        List l = new ArrayList();
        Iterator it = getLiterals().iterator();
        while (it.hasNext()) {
            MatchableToken token = (MatchableToken)it.next();
            l.add(new LiteralSetMatchToken(token, tokenizationContext));
        }
        return l;
    }

    /**
     * Returns false at the first literal the matcher rejects; an empty set gives true.
     */
    private boolean matchesAll(TokenMatcher m) {
        Iterator it = m_literalTokens.keySet().iterator();
        while (it.hasNext()) {
            MatchableToken token = (MatchableToken)it.next();
            if (! m.matches(token)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new list, so changing it does not alter the set.
     */
    public List getLiterals() {
        return new ArrayList(m_literalTokens.keySet());
    }

    public boolean isGhost() {
        return false;
    }

    public boolean isStopToken(Set stopTokens) {
        return numberOfStopTokens(stopTokens) > 0;
    }

    /**
     * Counts how many distinct literals appear in stopTokens; isStopToken is true when that count
     * is at least one.
     */
    public int numberOfStopTokens(Set stopTokens) {
        int c = 0;
        Iterator it = m_literalTokens.keySet().iterator();
        while (it.hasNext()) {
            MatchableToken token = (MatchableToken)it.next();
            if (stopTokens.contains(token)) {
                c++;
            }
        }
        return c;
    }

    /**
     * Only a single-literal set converts to a matcher; any other size throws an Error.
     */
    public Matcher toMatcher() {
        if (m_literalTokens.size() != 1) {
            throw new Error("can't create matcher for set size()!=1");
        }
        MatchableToken token = (MatchableToken)m_literalTokens.keySet().iterator().next();
        return new TextMatcher(token.getText(), true);
    }
}
