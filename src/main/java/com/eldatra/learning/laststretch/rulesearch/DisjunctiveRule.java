/*
 * Collects rules as alternatives, together with left and right template landmarks and a backward
 * flag, and renders them as text. toString joins the disjuncts with " or " and passes both
 * template landmarks to each rule, while getDisjunctInfo and hasOneSampleDisjuncts report how
 * disjuncts cover positive samples. The list starts empty, and these three methods throw an Error
 * until at least one rule has been added.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Util;
import com.eldatra.tokenization.api.Tokenizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DisjunctiveRule
{
    private Landmark m_leftTemplateLandmark;
    private Landmark m_rightTemplateLandmark;
    private List m_disjuncts = new ArrayList();
    private boolean m_backward;

    public DisjunctiveRule() {
    }

    public void add(Rule rule) {
        // Rejecting null here lets later loops cast and call each disjunct without checks.
        if (rule == null)
            throw new IllegalArgumentException("null rule");
        m_disjuncts.add(rule);
    }

    public void setTemplateLandmarks(
        Landmark leftLandmark, Landmark rightLandmark)
    {
        m_leftTemplateLandmark = leftLandmark;
        m_rightTemplateLandmark = rightLandmark;
    }

    public Map getMatchedSoftNegatives() {
        Map map = new HashMap();
        for (Iterator it = m_disjuncts.iterator(); it.hasNext(); ) {
            Rule rule = (Rule) it.next();
            Map ruleMap = rule.getMatchedSoftNegatives();
            for (Iterator it2 = ruleMap.entrySet().iterator(); it2.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it2.next();
                // When two disjuncts report the same key, the value from the earlier disjunct is
                // kept.
                if (!map.containsKey(entry.getKey()))
                    map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    public String getDisjunctInfo() {
        StringBuffer sb = new StringBuffer();
        int i = 1;
        if (m_disjuncts.size() == 0)
            throw new Error("no disjuncts");
        else if (m_disjuncts.size() == 1)
            sb.append("Disjunct 1 covers all the training samples.");
        else {
            for (Iterator it = m_disjuncts.iterator(); it.hasNext(); ) {
                Rule rule = (Rule) it.next();
                sb.append("Disjunct " + i + " covers: " + Util.LINE_SEPARATOR);
                sb.append(rule.getPositivesAsString());
                ++i;
            }
        }
        return sb.toString();
    }

    /** True iff there is more than one disjunct
        and one of the disjuncts has one sample.
    */
    public boolean hasOneSampleDisjuncts() {
        if (m_disjuncts.size() == 0)
            throw new Error("no disjuncts");
        else if (m_disjuncts.size() == 1)
            return false; // single
        else {
            for (Iterator it = m_disjuncts.iterator(); it.hasNext(); ) {
                Rule rule = (Rule) it.next();
                // A disjunct with zero or one positives counts, so disjuncts with 3 and 1
                // positives give true.
                if (rule.getPositives().size() <= 1)
                    return true;
            }
        }
        return false;
    }

    public void setBackward(boolean v) {
        m_backward = v;
    }

    public boolean getBackward() {
        return m_backward;
    }

    public String toString(Tokenizer tokenizer) {
        if (m_disjuncts.size() == 0)
            throw new Error("no disjuncts?");
        StringBuffer sb = new StringBuffer();
        for (Iterator it = m_disjuncts.iterator(); it.hasNext(); ) {
            Rule rule = (Rule) it.next();
            // " or " goes before a rule only when the buffer already holds text.
            if (sb.length() > 0)
                sb.append(" or ");
            sb.append(rule.toString(tokenizer, m_leftTemplateLandmark, m_rightTemplateLandmark));
        }
        return sb.toString();
    }
}
