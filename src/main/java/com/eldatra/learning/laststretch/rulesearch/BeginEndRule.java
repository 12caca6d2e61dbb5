/*
 * Pairs a begin rule and an end rule, either of which may be null, and renders them as text.
 * getRuleText prints each present rule as a bracketed block using the tokenizer, and toString adds
 * the coverage report from getDisjunctInfo after it. isComplete is true only when both rules are
 * present.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Util;
import com.eldatra.tokenization.api.Tokenizer;

public class BeginEndRule {
    private DisjunctiveRule m_begin;
    private DisjunctiveRule m_end;

    public BeginEndRule(DisjunctiveRule begin, DisjunctiveRule end) {
        m_begin = begin; m_end = end;
    }
    public boolean isComplete() {
        return m_begin != null && m_end != null;
    }
    public boolean hasOneSampleDisjuncts() {
        // A null rule counts as false, so one present rule with a one-sample disjunct is enough.
        return (m_begin != null && m_begin.hasOneSampleDisjuncts())
            || (m_end != null && m_end.hasOneSampleDisjuncts());
    }
    public String getDisjunctInfo() {
        StringBuffer sb = new StringBuffer();
        if (m_begin != null) {
            sb.append("Begin rule:");
            sb.append(Util.LINE_SEPARATOR);
            sb.append(m_begin.getDisjunctInfo());
        }
        if (m_end != null) {
            // The blank separator is added only when a begin section was written before it.
            if (sb.length() > 0)
                sb.append(Util.LINE_SEPARATOR);
            sb.append("End rule:");
            sb.append(Util.LINE_SEPARATOR);
            sb.append(m_end.getDisjunctInfo());
        }
        return sb.toString();
    }
    public String getRuleText(Tokenizer tokenizer) {
        StringBuffer sb = new StringBuffer();
        if (m_begin != null) {
            sb.append("begin [" + Util.LINE_SEPARATOR);
            sb.append("  " + m_begin.toString(tokenizer) + Util.LINE_SEPARATOR);
            sb.append("]");
        }
        // Both branches end the text with a line separator, so the disjunct report appended by
        // toString starts on a new line.
        if (m_end != null) {
            if (m_begin != null)
                sb.append(" ");
            sb.append("end [" + Util.LINE_SEPARATOR);
            sb.append("  " + m_end.toString(tokenizer) + Util.LINE_SEPARATOR);
            sb.append("]" + Util.LINE_SEPARATOR);
        } else
            sb.append(Util.LINE_SEPARATOR);
        return sb.toString();
    }
    public String toString(Tokenizer tokenizer) {
        return getRuleText(tokenizer) + getDisjunctInfo();
    }
}
