/*
 * Holds one search state: a map from task id to DocumentStateWithType for each positive, negative
 * or soft-negative document, plus a list of saved maps for documents split off into other
 * disjuncts. Applying a transition builds a new state by advancing every document state, and when
 * any document becomes newly uncovered, the map of split-off halves is pushed onto the front of
 * the disjunct list. Goal, dead-end and coverage checks scan the current map. The copying
 * constructors copy the disjunct list but share the maps it holds.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/** DocumentSetState immutably tracks a collection of DocumentState instances.
*/
public class DocumentSetState
{
    /** map is from taskId -> DocumentStateWithType.
    */
    protected Map m_docStates;

    /** disjunctStates is a list of map's (which is docState's).
    */
    protected LinkedList m_disjunctStates;
    private Transition m_lastTransition;
    /**
     * Seed states count as advancing; after a transition this is true only if some document that
     * was not newly uncovered advanced.
     */
    private boolean m_advances; // stored for performance.

    /** Marks a state as removed.
    */
    public boolean removed;

    /** Convert DocumentState's to DocumentStateWithType.
    */
    public DocumentSetState(Map docStates, Map negDocStates, boolean softNegatives,
        TokenizationContext tokenizationContext)
    {
        // Starts with an empty disjunct list.
        this(makeDocStates(docStates, negDocStates, softNegatives, tokenizationContext), new LinkedList());
    }

    protected DocumentSetState(Map docStates, LinkedList disjunctStates) {
        m_docStates = docStates;
        // A null transition marks a seed state, and toString then prints nothing before the colon.
        m_lastTransition = null; // no transition, we just start the search.
        m_disjunctStates = disjunctStates;
        m_advances = true;
    }

    /** Uses the first map of the list as the current document states,
        and keeps the rest as disjunct states.
    */
    public DocumentSetState(LinkedList disjunctStates) {
        // The copy keeps removeFirst from changing the caller's list, and an empty list makes
        // removeFirst throw; the last transition stays null.
        m_disjunctStates = new LinkedList(disjunctStates);
        m_docStates = (Map) m_disjunctStates.removeFirst();
        m_advances = true;
    }

    private static Map makeDocStates(Map docStates, Map negDocStates, boolean softNegatives,
        TokenizationContext tokenizationContext)
    {
        Map map = new HashMap();
        for (Iterator it = docStates.values().iterator(); it.hasNext(); ) {
            DocumentState docState = (DocumentState) it.next();
            DocumentStateWithType newState =
                new DocumentStateWithType(docState, DocumentStateWithType.TYPE_POSITIVE, tokenizationContext);
            map.put(newState.getTaskId(), newState);
        }
        for (Iterator it = negDocStates.values().iterator(); it.hasNext(); ) {
            DocumentState docState = (DocumentState) it.next();
            DocumentStateWithType newState =
                new DocumentStateWithType(docState,
                    softNegatives ? DocumentStateWithType.TYPE_SOFTNEGATIVE
                        : DocumentStateWithType.TYPE_NEGATIVE, tokenizationContext);
            // Entries are keyed by task id, so a negative sharing an id with a positive replaces
            // it.
            map.put(newState.getTaskId(), newState);
        }
        return map;
    }

    public DocumentSetState(DocumentSetState state, Transition transition) {
        m_docStates = new HashMap();
        // Without the copy, addFirst below would also change the parent state's list.
        m_disjunctStates = new LinkedList(state.m_disjunctStates); // copy necessary.
        m_advances = false;
        boolean newUncoveredDoc = false;
        Map disjunctDocStates = new HashMap();
        for (Iterator it = state.m_docStates.values().iterator(); it.hasNext(); ) {
            DocumentStateWithType docState = (DocumentStateWithType) it.next();
            // first stays in this state, and second is kept for a possible new disjunct.
            DocumentStateWithType.Pair newDocState = docState.advance(transition);
            m_docStates.put(newDocState.first.getTaskId(), newDocState.first);
            disjunctDocStates.put(newDocState.second.getTaskId(), newDocState.second);
            if (newDocState.newUncovered) {
                newUncoveredDoc = true;
            } else if (newDocState.first.getState().advances()) {
                m_advances = true;
            }
        }
        // The split-off map is kept only when at least one document became uncovered; otherwise it
        // is dropped.
        if (newUncoveredDoc) {
            m_disjunctStates.addFirst(disjunctDocStates);
        }
        m_lastTransition = transition;
    }

    public boolean deadend() {
        for (Iterator it = m_docStates.values().iterator(); it.hasNext(); ) {
            DocumentStateWithType docState = (DocumentStateWithType) it.next();
            // One dead-end document makes the whole set a dead end.
            if (docState.deadend())
                return true;
        }
        return false;
    }

    public boolean advances() {
        return m_advances;
    }

    public boolean reachedGoal() {
        DocumentStateWithType.GoalsReached goalsReached = new DocumentStateWithType.GoalsReached();
        for (Iterator it = m_docStates.values().iterator(); it.hasNext(); ) {
            DocumentStateWithType docState = (DocumentStateWithType) it.next();
            docState.reachedGoal(goalsReached);
            // Returns false as soon as the accumulated positives flag is false after any document.
            if (!goalsReached.positives) return false;
        }
        return true;
    }

    public DocumentStateWithType.GoalsReached goalsReached() {
        DocumentStateWithType.GoalsReached goalsReached = new DocumentStateWithType.GoalsReached();
        for (Iterator it = m_docStates.values().iterator(); it.hasNext(); ) {
            DocumentStateWithType docState = (DocumentStateWithType) it.next();
            // Unlike reachedGoal, this visits every document and returns the full tally.
            docState.reachedGoal(goalsReached);
        }
        return goalsReached;
    }

    /** Does my state have sufficient "potential"?
      */
    public boolean covers(Map positions) {
        for (Iterator itB = positions.keySet().iterator(); itB.hasNext(); ) {
            Object key = itB.next();
            DocumentPositionWithType docPos = (DocumentPositionWithType) positions.get(key);
            DocumentStateWithType docState = (DocumentStateWithType) m_docStates.get(key);
            switch (docPos.getType()) {
            case DocumentPositionWithType.TYPE_POSITIVE:
                // A positive needs a document state here that covers its position, while a
                // negative or soft negative must not be covered; every negative key is expected to
                // exist in this map.
                if (docState == null || !docState.covers(docPos.position()))
                    return false;
                break;
            case DocumentPositionWithType.TYPE_NEGATIVE:
            case DocumentPositionWithType.TYPE_SOFTNEGATIVE:
                if (docState.covers(docPos.position()))
                    return false;
                break;
            default:
                throw new Error("bad type");
            }
        }
        return true;
    }

    /** How much longer the other state's last landmark is than this state's,
        if both states have equal document states and landmark transitions; otherwise 0.
    */
    public int compareLandmarkLength(DocumentSetState state) {
        // Returns 0 unless both maps are equal; with landmark lengths 5 for the other state and 3
        // for this one, it returns 2.
        if (!m_docStates.equals(state.m_docStates))
            return 0;
        // Both last transitions must be landmarks, so a null or non-landmark transition gives 0.
        if (m_lastTransition instanceof Landmark && state.m_lastTransition instanceof Landmark)
            return ((Landmark) state.m_lastTransition).length() - ((Landmark) m_lastTransition).length();
        else
            return 0;
    }

    public String toString() {
        return (m_lastTransition != null ? m_lastTransition.toString() : "") + ":" + m_docStates.values();
    }

}
