/*
 * Holds an ordered list of MatchTokens plus a lookahead, which is the number of trailing tokens
 * that must match but are left out of the reported match. All index arithmetic goes through the
 * DirectionModel, so one body of code scans either way through a document. Landmarks are built by
 * the constructors and grown by prepend and append, which return copies and leave the receiver
 * unchanged. firstMatch and lastMatch scan a TokenList inside bounds for a window where every
 * token matches. toString(Tokenizer) renders rule text, adding a jump suffix when there is
 * lookahead.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Range;
import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.api.Tokenizer;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A sequence of tokens.
 * A landmark may also have a lookahead: the number of trailing tokens that are not part of its content.
 */

public class Landmark implements Transition {

    /**
     * Elements are MatchToken objects, read through get(i); length() counts them all, lookahead
     * included.
     */
    private List m_tokens;
    /**
     * Counts the trailing tokens excluded by contentLength(); for example, tokens [a,b,c] with
     * lookahead 1 give contentLength 2. append(MatchToken) raises it by one, while prepend leaves
     * it unchanged.
     */
    private int m_lookAhead;
    private DirectionModel m_dirModel;
    private TokenizationContext m_tokenizationContext;
    /**
     * create from scratch
     * @param dirModel determines how we view things: "L" or "R"
     */
    public Landmark(DirectionModel dirModel, TokenizationContext tokenizationContext) {
        this(dirModel, 0, tokenizationContext);
    }

    public Landmark(DirectionModel dirModel, int lookAhead, TokenizationContext tokenizationContext) {
        m_dirModel = dirModel;
        m_tokens = new ArrayList();
        m_lookAhead = lookAhead;
        m_tokenizationContext = tokenizationContext;
    }

    /**
     * create a landmark from a given word in a doc
     */
    public Landmark(DirectionModel dirModel, TokenList tokens, int first, int last, TokenizationContext tokenizationContext) {
        this(dirModel, tokenizationContext);
        // The range is checked before any token is read, so a bad first or last fails with
        // IllegalArgumentException instead of an out-of-range access.
        if (!m_dirModel.validSubListIndices(tokens, first, last)) {
            throw new IllegalArgumentException("first=" + first + " last=" + last + " length()=" + tokens.size());
        }
        // isBefore stops once i reaches last, so the token at last is excluded; each token read
        // becomes a LiteralSetMatchToken of that single literal.
        for (int i = first; m_dirModel.isBefore(i, last); i = m_dirModel.moveBy(i, 1)) {
            MatchToken mt = new LiteralSetMatchToken((MatchableToken)tokens.getToken(i), m_tokenizationContext);
            m_tokens.add(mt);
        }
    }

    /**
     * Copies the list but not the MatchToken objects inside it, so prepend and append can grow the
     * copy without touching this landmark.
     */
    public Landmark(Landmark landmark) {                                    // copy constructor
        m_tokens = new ArrayList(landmark.m_tokens);
        m_dirModel = landmark.m_dirModel;
        m_lookAhead = landmark.m_lookAhead;
        m_tokenizationContext = landmark.m_tokenizationContext;
    }

    /**
     * create a single token landmark
     */
    public Landmark(DirectionModel dirModel, MatchToken token, TokenizationContext tokenizationContext) {
        this(dirModel, tokenizationContext);
        m_tokens.add(token);
    }

    public int length() {
        return m_tokens.size();
    }

    public MatchToken get(int i) {
        return (MatchToken)m_tokens.get(i);
    }

    public boolean uniqueLiteral() {
        for (int i = 0; i < length(); ++i) {
            if (!get(i).uniqueLiteral()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Find the next match of this in the given document, or return null if none exists.
     * @return the range that was matched
     */
    public Range firstMatch(TokenList tokens, Range positions, Range bounds) {		// Precondition: 'bounds' should contain 'positions'

        int l = this.length();

        // The start is the first end of positions moved back by contentLength, clamped so it is
        // not earlier than the first end of bounds, then stepped one place forward.
        int firstIndex = m_dirModel.latest(m_dirModel.moveBy(m_dirModel.firstEnd(positions), -this.contentLength()),
                                           m_dirModel.firstEnd(bounds));

        firstIndex = m_dirModel.moveBy(firstIndex, 1);

        // The last start is limited both by positions and by room for all l tokens before the last
        // end of bounds; a ghost final token gets one extra slot, so with l=3 the shift is -2
        // instead of -3.
        int lastIndex = m_dirModel.earliest(m_dirModel.moveBy(m_dirModel.lastEnd(positions), -this.contentLength()),
                                            m_dirModel.moveBy(m_dirModel.lastEnd(bounds), -l + (get(this.length()-1).isGhost() ? 1 : 0)));

        Position position = new Position(tokens, bounds);

        // Tries each start in direction order and, for each, checks token j at start+j, breaking
        // on the first mismatch; j reaching l means the whole landmark matched, so the earliest
        // full match is returned.
        for (int i = firstIndex; m_dirModel.isBeforeOrAt(i, lastIndex); i = m_dirModel.moveBy(i, 1)) {
            int j;
            for (j = 0; j < l; ++j) {
                position.setTokenPosition(m_dirModel.moveBy(i, j));
                if (!get(j).matches(position)) {
                    break;
                }
            }
            if (j == l) {

                // contentLength is passed rather than l, so lookahead tokens must match but stay
                // outside the returned range.
                return m_dirModel.setMatchRange(positions, i, this.contentLength());
            }
        }

        return null;
    }

    public Range firstMatch(TokenList tokens, int startPos, int lastPos, Range bounds) {
        // Turns the border positions into a Range, widening the start by contentLength-1 so that a
        // match beginning at startPos still falls inside positions.
        int firstPos = m_dirModel.moveBy(m_dirModel.fromBackwardBorderPos(startPos), this.contentLength() - 1);
        int endPos = m_dirModel.fromBackwardBorderPos(lastPos);
        Range r = m_dirModel.newRange(firstPos, endPos);

        return firstMatch(tokens, r, bounds);
    }

    // same as firstMatch, but looking for the latest match
    public Range lastMatch(TokenList tokens, Range positions, Range bounds) {
        int l = this.length();

        int firstIndex = m_dirModel.latest(m_dirModel.moveBy(m_dirModel.firstEnd(positions), -this.contentLength()),
                                           m_dirModel.firstEnd(bounds));
        firstIndex = m_dirModel.moveBy(firstIndex, 1);
        int lastIndex = m_dirModel.earliest(m_dirModel.moveBy(m_dirModel.lastEnd(positions), -this.contentLength()),
                                            m_dirModel.moveBy(m_dirModel.lastEnd(bounds), -l + (get(this.length()-1).isGhost() ? 1 : 0)));
        Position position = new Position(tokens, bounds);

        // Uses the same bounds as firstMatch but walks from lastIndex backward, so the first full
        // match found is the latest one.
        for (int i = lastIndex; m_dirModel.isAfterOrAt(i, firstIndex); i = m_dirModel.moveBy(i, -1)) {
            int j;
            for (j = 0; j < l; ++j) {
                position.setTokenPosition(m_dirModel.moveBy(i, j));
                if (!get(j).matches(position)) {
                    break;
                }
            }
            if (j == l) {
                return m_dirModel.setMatchRange(positions, i, this.contentLength());
            }
        }

        return null;
    }

    /**
     * @return the length of the landmark, excluding lookahead.
     */
    public int contentLength() {
        return this.length() - m_lookAhead;
    }

    public Landmark prepend(MatchToken token) {
        Landmark newLandmark = new Landmark(this);
        // The new token becomes content, because the lookahead count is copied unchanged.
        newLandmark.m_tokens.add(0, token);					// new token becomes index 0
        return newLandmark;
    }

    public Landmark append(MatchToken token) {
        Landmark newLandmark = new Landmark(this);
        newLandmark.m_tokens.add(token);
        // The appended token counts as lookahead; two appends onto an empty landmark give length 2
        // and contentLength 0.
        ++newLandmark.m_lookAhead;
        return newLandmark;
    }

    /**
     * Glue two landmarks together: the lookahead of this landmark becomes content,
     * and the result takes the lookahead of 'landmark'.
     * @return new landmark
     */
    public Landmark append(Landmark landmark) {
        Landmark newLandmark = new Landmark(this);
        newLandmark.m_tokens.addAll(landmark.m_tokens);
        // For example, [a,b] with lookahead 2 joined to [c] with lookahead 1 gives [a,b,c] with
        // lookahead 1, so a and b become content.
        newLandmark.m_lookAhead = landmark.m_lookAhead;
        return newLandmark;
    }

    /** How many wildcards are before the first literal, and how many after the last. */
    public int surroundingWildcardCount() {

        // A token counts as a wildcard here whenever uniqueLiteral() is false. For [*,x,*,*] the
        // prefix is 1 and i stops at 1, giving 1+4-1-1=3. If every token is a wildcard, i ends at
        // -1 and the result is twice the length.
        int i = 0;
        while (i < this.length() && !get(i).uniqueLiteral()) {
            ++i;
        }
        int prefixCount = i;

        i = this.length() - 1;
        while (i >= 0 && !get(i).uniqueLiteral()) {
            --i;
        }

        return prefixCount + this.length() - i - 1;
    }

    @Override
    public int hashCode() {
        // Hashing only the first token stays consistent with equals, because equal landmarks share
        // every token; an empty landmark hashes to 0.
        return length() > 0 ? get(0).hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {										// If candidate of equal type, compare lengths and each MatchToken
        if (!(o instanceof Landmark)) return false;
        Landmark other = (Landmark)o;
        // Only the tokens and the lookahead are compared; the direction model and tokenization
        // context do not affect equality.
        if (length() != other.length() || m_lookAhead != other.m_lookAhead) {
            return false;
        }
        for (int i = 0; i < length(); ++i) {
            if (!get(i).equals(other.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * get the direction model that determines which way this landmark faces
     */
    public DirectionModel getDirectionModel() {
        return m_dirModel;
    }

    public boolean containsStopToken(Set stopTokens) {
        for (int i = 0; i < length(); ++i) {
            if (get(i).isStopToken(stopTokens)) return true;
        }
        return false;
    }

    /**
     * Adds either this landmark itself or, when any token is a stop token, a copy with the same
     * lookahead. In the copy, each stop token that is a LiteralSetMatchToken is replaced by the
     * first entry of its matchingWildcards, while any other token is kept as it is.
     */
    public void generalizeAwayStopTokens(Set stopTokens, List out) {
        if (!containsStopToken(stopTokens)) {
            out.add(this);
        }
        else {
            Landmark newLm = new Landmark(m_dirModel, m_lookAhead, m_tokenizationContext);
            for (int i = 0; i < length(); ++i) {
                MatchToken mt = this.get(i);
                if (mt.isStopToken(stopTokens) && mt instanceof LiteralSetMatchToken) {
                    List wildcards = ((LiteralSetMatchToken)mt).matchingWildcards();
                    if (wildcards.isEmpty()) {
                        // An Error is thrown rather than keeping the stop token when no wildcard
                        // matches it.
                        throw new Error("no wildcards match?");
                    }
                    newLm.m_tokens.add(wildcards.get(0));							// Add just ONE wildcard from the set, to newLm
                }
                else {
                    newLm.m_tokens.add(mt);
                }
            }
            out.add(newLm);
        }
    }

    /**
     * The real toString, that uses the tokenizer to get token strings.
     */
    public String toString(Tokenizer tokenizer) {

        StringBuffer sb = new StringBuffer();

        sb.append(m_dirModel.getRuleText());

        sb.append("(");
        // Taking the earliest and latest of 0 and length-1 lets one loop list the tokens in the
        // direction model's order.
        int firstIndex = m_dirModel.earliest(0, length() - 1);
        int lastIndex = m_dirModel.latest(0, length() - 1);
        List mts = new ArrayList();
        for (int i = firstIndex; m_dirModel.isBeforeOrAt(i, lastIndex);
             i = m_dirModel.moveBy(i, 1))
        {
            mts.add(get(i).toMatcher());
        }

        String matcherStr = tokenizer.matchersToString(mts);

        // Escaping stops a ')' inside matcher text from being read as the end of the rule's
        // parenthesised group.
        for (int i = 0; i < matcherStr.length(); ++i) {							// escape closing parentheses as '\)'
            char c = matcherStr.charAt(i);
            if (c == ')') {
                sb.append("\\)");
            }
            else {
                sb.append(c);
            }
        }
        sb.append(")");

        if (m_lookAhead != 0) {
            sb.append("jump(");
            // The jump offset is the lookahead taken as steps back in this direction, so a
            // lookahead of 2 renders moveBy(0,-2).
            sb.append(m_dirModel.moveBy(0, -m_lookAhead));
            sb.append(")");
        }

        return sb.toString();
    }

}
