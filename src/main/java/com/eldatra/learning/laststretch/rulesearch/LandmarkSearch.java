/*
 * Runs two directed landmark searches, one with a forward direction model and one with a backward
 * model, over the same task and tokenization context. search() gives each enabled direction one
 * step per round and checks for cancellation before every round. It stops when either direction
 * has a solution or every enabled direction reports done. solution() then prefers the forward
 * result and marks the returned rule with its direction.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Util;
import com.eldatra.tokenization.impl.TokenizationContext;

public class LandmarkSearch {
    /**
     * The direction models are static and shared by all instances; the constructor builds both
     * directed searches even when a direction is disabled.
     */
    private static DirectionModel m_forwardModel = new ForwardModel();

    private static DirectionModel m_backwardModel = new BackwardModel();

    private DirectedLandmarkSearch m_forward;

    private DirectedLandmarkSearch m_backward;

    private boolean m_searchForward;

    private boolean m_searchBackward;

    public LandmarkSearch(Task task, boolean searchForward, boolean searchBackward, boolean softNegatives, TokenizationContext tokenizationContext) {
        m_forward = new DirectedLandmarkSearch(m_forwardModel, task, softNegatives, tokenizationContext);
        m_backward = new DirectedLandmarkSearch(m_backwardModel, task, softNegatives, tokenizationContext);
        m_searchForward = searchForward;
        m_searchBackward = searchBackward;
    }

    public void search() {
        // Loops while any enabled direction still has work, and a disabled direction never keeps
        // it going. Forward steps before backward in each round, so a forward solution ends the
        // round before backward runs.
        while ((m_searchForward && !m_forward.searchDone()) || (m_searchBackward && !m_backward.searchDone())) {
            LearnCanceller.cancelIfRequested();
            if (m_searchForward) {
                m_forward.search();
                if (m_forward.hasSolution()) {
                    break;
                }
            }
            if (m_searchBackward) {
                m_backward.search();
                if (m_backward.hasSolution()) {
                    break;
                }
            }
        }
    }

    /**
     * Forward wins when both directions hold a solution, and the result is null when neither does.
     */
    public DisjunctiveRule solution() {
        DisjunctiveRule rule = m_forward.solution();
        if (rule != null) {
            rule.setBackward(false);
        } else {
            rule = m_backward.solution();
            if (rule != null) {
                rule.setBackward(true);
            }
        }
        return rule;
    }

    public String searchMeteringToString() {
        return "Forward: " + m_forward.searchMeteringToString() + Util.LINE_SEPARATOR + "Backward: " + m_backward.searchMeteringToString() + Util.LINE_SEPARATOR;
    }
}
