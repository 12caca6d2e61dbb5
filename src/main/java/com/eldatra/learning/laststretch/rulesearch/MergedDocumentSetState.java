/*
 * A node in a search tree over sets of typed document states, expanded by landmarks.
 * generateChildren() proposes landmarks and adds one child DocumentSetState per
 * stop-token-generalized variant. It prunes children that don't advance, hit a dead end, or are
 * covered by a sibling. nextStates() then groups the children into new merged nodes one level
 * deeper, combining children whose uncovered positive tasks agree. Each node may store a solution
 * rule, and toDisjunctiveRule collects the solutions along the parent chain.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.agent.common.Loggers;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MergedDocumentSetState extends DocumentSetState {
    /**
     * Read once, when the class loads; it is the longest landmark length tried in
     * generateChildren.
     */
    private static final int m_landmarkLength = Properties.getPropertyAsInt("lmlength");

    /**
     * Maps each transition (a landmark, or the null transition at the root) to the document set
     * state it leads to.
     */
    private Map m_children;

    /**
     * Landmarks already found missing from some positive document, so commonLandmark can reject
     * them without scanning again.
     */
    private Set m_uncommonLandmark;

    private int m_level;

    private DirectionModel m_dirModel;

    private Task m_task;

    private boolean m_inhibitEarly;

    private boolean m_inhibitLate;

    private MergedDocumentSetState m_parent;

    private boolean m_searched;

    private Rule m_solution;

    private TokenizationContext m_tokenizationContext;

    /**
     * Root constructor: it sits at level -1 with no parent and holds the given child under a
     * NullTransition. Because that child already exists, generateChildren does nothing here, and
     * the first mergeChildren call builds the level-0 merged states.
     */
    public MergedDocumentSetState(DirectionModel dirModel, DocumentSetState child, Task task, boolean inhibitEarly, boolean inhibitLate, TokenizationContext tokenizationContext) {
        super(child.m_docStates, new LinkedList());
        m_dirModel = dirModel;
        m_uncommonLandmark = new HashSet();
        m_children = new HashMap();
        m_children.put(new NullTransition(), child);
        m_level = -1;
        m_solution = null;
        m_task = task;
        m_inhibitEarly = inhibitEarly;
        m_inhibitLate = inhibitLate;
        m_tokenizationContext = tokenizationContext;
    }

    /**
     * Child constructor: starts from the doc states and disjunct states of the first child merged
     * into it, copies the settings from the parent, and takes the given level.
     */
    private MergedDocumentSetState(MergedDocumentSetState parent, int level, DocumentSetState first) {
        super(first.m_docStates, first.m_disjunctStates);
        m_dirModel = parent.m_dirModel;
        m_level = level;
        m_uncommonLandmark = new HashSet();
        m_parent = parent;
        m_children = new HashMap();
        m_solution = null;
        m_task = parent.m_task;
        m_inhibitEarly = parent.m_inhibitEarly;
        m_inhibitLate = parent.m_inhibitLate;
        m_tokenizationContext = parent.m_tokenizationContext;
    }

    public List nextStates() {
        return mergeChildren();
    }

    /**
     * Drops a child whose transition does not advance or leads to a dead end. It then compares the
     * child with each sibling by compareLandmarkLength. A negative result means a sibling covers
     * the new child, so the child is discarded. A positive result means the child covers that
     * sibling, which is removed. Seeing both outcomes makes the coverage inconsistent, so an Error
     * is thrown.
     */
    private void addChild(Transition t) {
        Loggers.searchLogger.debug("adding child for " + t);
        DocumentSetState s = new DocumentSetState(this, t);
        if (! s.advances()) {
            Loggers.searchLogger.debug("child does not advance. ignored.");
            return;
        }
        if (s.deadend()) {
            return;
        }
        Loggers.searchLogger.debug("child=" + s);
        boolean covered = false;
        boolean covers = false;
        Iterator it = m_children.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            int i = s.compareLandmarkLength((DocumentSetState)entry.getValue());
            if (i < 0) {
                covered = true;
                break;
            } else if (i > 0) {
                covers = true;
                Loggers.searchLogger.debug("removing covered sibling");
                it.remove();
            }
        }
        if (covered && covers) {
            throw new Error("error in coverage algorithm");
        }
        if (covered) {
            Loggers.searchLogger.debug("ignoring covered child");
            return;
        }
        m_children.put(t, s);
    }

    /**
     * Generalizes the landmark away from the task's stop tokens into zero or more variants and
     * tries each variant as its own child.
     */
    private void addLandmarkChild(Landmark landmark) {
        List l = new ArrayList();
        landmark.generalizeAwayStopTokens(m_task.getStopTokens(), l);
        Iterator it = l.iterator();
        while (it.hasNext()) {
            Landmark lm = (Landmark)it.next();
            addChild(lm);
        }
    }

    /**
     * Returns the state of the first positive entry in iteration order, and throws an Error when
     * there is none.
     */
    private static DocumentState getFirstPositiveDocState(Collection docStates) {
        Iterator it = docStates.iterator();
        while (it.hasNext()) {
            DocumentStateWithType ds = (DocumentStateWithType)it.next();
            if (ds.getType() == DocumentStateWithType.TYPE_POSITIVE) {
                return ds.getState();
            }
        }
        throw new Error("no positive states?" + docStates);
    }

    public void generateChildren() {
        Loggers.searchLogger.debug("Generating children for " + this);
        // Children are generated at most once; a node that already has children keeps them.
        if (m_children.size() > 0) {
            return;
        }
        m_children = new HashMap();
        if (m_docStates.size() == 0) {
            return;
        }
        // This holds when every positive document has exactly one length-1 landmark, and also when
        // there are no positive documents.
        if (singleLandmarks(1)) {
            Loggers.searchLogger.debug("Single landmarks.");
            InitialLandmarkAlgorithm algo = new InitialLandmarkAlgorithm(m_dirModel, m_docStates, m_inhibitEarly, m_inhibitLate, m_task.getStopTokens(), m_tokenizationContext);
            Set landmarks = algo.generateLandmarks();
            Iterator it = landmarks.iterator();
            while (it.hasNext()) {
                Landmark landmark = (Landmark)it.next();
                addLandmarkChild(landmark);
            }
        } else {
            DocumentStateWithType.GoalsReached goalsReached = goalsReached();
            if (goalsReached.positives) {
                Loggers.searchLogger.debug("Negative goal");
            }
            DocumentState docState = getFirstPositiveDocState(m_docStates.values());
            // Candidates come from one positive document only. commonLandmark then requires a
            // match in every positive document, so picking that document loses no common landmark.
            // With lmlength set to 3, lengths 1, 2 and 3 are tried in turn.
            for (int lmLength=1; lmLength<=m_landmarkLength; lmLength++) {
                for (int nextIndex=0; nextIndex<docState.landmarkCount(lmLength); nextIndex++) {
                    LearnCanceller.cancelIfRequested();
                    Landmark landmark = docState.get(nextIndex, lmLength);
                    if (! m_children.containsKey(landmark)) {
                        // Once the positives have reached their goal, a landmark must also be
                        // common and rule out at least one negative before it is added.
                        if (goalsReached.positives) {
                            if (commonLandmark(landmark) && notInNegatives(landmark)) {
                                addLandmarkChild(landmark);
                            }
                        } else {
                            if (commonLandmark(landmark)) {
                                addLandmarkChild(landmark);
                            }
                        }
                    }
                }
            }
        }
        Loggers.searchLogger.debug("Generated children.");
    }

    private List mergeChildren() {
        // Once a solution is set, the children are replaced by a single entry: an empty Landmark
        // leading to a DocumentSetState built from the disjunct states. The next level then works
        // on those states.
        Map children = m_solution == null ? m_children : Collections.singletonMap(new Landmark(m_dirModel, m_tokenizationContext), new DocumentSetState(m_disjunctStates));

        Loggers.searchLogger.debug("Merging " + children.size() + " children (solution=" + m_solution + ").");
        List merged = new ArrayList();
        Iterator it = children.values().iterator();
        while (it.hasNext()) {
            LearnCanceller.cancelIfRequested();
            DocumentSetState documentSetState = (DocumentSetState)it.next();
            // Each child joins the first merged state it is mergeable with, or starts a new one.
            // More than one result is a disjunctive split.
            MergedDocumentSetState child = findMergedState(this, m_level+1, merged, documentSetState);
            Loggers.searchLogger.debug("Merging: " + documentSetState);
            child.merge(documentSetState);
        }
        Loggers.searchLogger.debug("Merged children: " + merged);
        return merged;
    }

    /**
     * Scans linearly for the first mergeable candidate. A state created here is built from this
     * child and appended to the list, and the caller then merges the same child into it.
     */
    private static MergedDocumentSetState findMergedState(MergedDocumentSetState parent, int level, List mergeCandidates, DocumentSetState child) {
        MergedDocumentSetState state = null;
        Iterator it = mergeCandidates.iterator();
        while (it.hasNext()) {
            state = (MergedDocumentSetState)it.next();
            if (state.mergeable(child)) {
                break;
            }
            state = null;
        }
        if (state == null) {
            if (mergeCandidates.size() > 0) {
                Loggers.searchLogger.debug("Disjunctive merge.");
            }
            state = new MergedDocumentSetState(parent, level, child);
            mergeCandidates.add(state);
        }
        return state;
    }

    /**
     * For each key in the sibling, merges the sibling's typed state with this node's state under
     * that key and stores the result. Keys found only in this node are left unchanged.
     */
    private void merge(DocumentSetState sibling) {
        Iterator it = sibling.m_docStates.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();

            DocumentStateWithType siblingState = (DocumentStateWithType)sibling.m_docStates.get(key);
            DocumentStateWithType state = (DocumentStateWithType)m_docStates.get(key);

            m_docStates.put(key, siblingState.merge(state));
        }
    }

    /**
     * Two states merge when neither has disjunct states. Otherwise they need the same number of
     * disjunct states, and the first disjunct map of each must list the same positive task ids.
     * For example, both leaving tasks {A,B} merge, while {A} and {A,B} do not.
     */
    private boolean mergeable(DocumentSetState sibling) {
        if (m_disjunctStates.size() == 0 && sibling.m_disjunctStates.size() == 0) {
            return true;
        }
        if (m_disjunctStates.size() != sibling.m_disjunctStates.size()) {
            return false;
        }

        Set uncoveredA = new HashSet();
        Iterator it = ((Map)m_disjunctStates.getFirst()).values().iterator();
        while (it.hasNext()) {
            DocumentStateWithType ds = (DocumentStateWithType)it.next();
            if (ds.getType() == DocumentStateWithType.TYPE_POSITIVE) {
                uncoveredA.add(ds.getTaskId());
            }
        }

        Set uncoveredB = new HashSet();
        Iterator it1 = ((Map)sibling.m_disjunctStates.getFirst()).values().iterator();
        while (it1.hasNext()) {
            DocumentStateWithType ds = (DocumentStateWithType)it1.next();
            if (ds.getType() == DocumentStateWithType.TYPE_POSITIVE) {
                uncoveredB.add(ds.getTaskId());
            }
        }

        return uncoveredA.equals(uncoveredB);
    }

    /**
     * A landmark is common when every positive document has a last match for it. A miss is cached
     * so the landmark is later rejected without a scan, and negative documents are ignored.
     */
    private boolean commonLandmark(Landmark landmark) {
        if (m_uncommonLandmark.contains(landmark)) {
            return false;
        }
        Iterator it = m_docStates.values().iterator();
        while (it.hasNext()) {
            DocumentStateWithType ds = (DocumentStateWithType)it.next();
            if (ds.getType() == DocumentStateWithType.TYPE_POSITIVE) {
                if (ds.getState().lastMatch(landmark) == null) {
                    m_uncommonLandmark.add(landmark);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean singleLandmarks(int length) {
        Iterator it = m_docStates.values().iterator();
        while (it.hasNext()) {
            DocumentStateWithType ds = (DocumentStateWithType)it.next();
            if (ds.getType() == DocumentStateWithType.TYPE_POSITIVE) {
                if (ds.getState().landmarkCount(length) != 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True as soon as one negative document with a non-empty match range ends with an empty range
     * after advancing over the landmark. It is false when no negative does so, including when
     * there are no negatives.
     */
    private boolean notInNegatives(Landmark landmark) {
        Iterator it = m_docStates.values().iterator();
        while (it.hasNext()) {
            DocumentStateWithType ds = (DocumentStateWithType)it.next();
            if (ds.getType() == DocumentStateWithType.TYPE_NEGATIVE) {
                if (! ds.getState().emptyMatchRange()) {
                    if (ds.getState().advance(landmark, m_tokenizationContext).emptyMatchRange()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String toString() {
        return "[" + m_level + "]" + super.toString() + m_children.keySet().toString();
    }

    public boolean hasUncoveredStates() {
        return m_disjunctStates.size() > 0;
    }

    /**
     * A dead end is a node with no children and no solution.
     */
    public boolean deadend() {
        return m_children.isEmpty() && m_solution == null;
    }

    public int childCount() {
        return m_children.size();
    }

    /**
     * Returns the child landmarks whose states cover the given positions, sorted shortest first
     * and then by text so the order does not depend on map order.
     */
    public List goodLandmarks(Map positions) {
        List l = new ArrayList();
        Iterator it = m_children.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            DocumentSetState documentSetState = (DocumentSetState)entry.getValue();
            if (documentSetState.covers(positions)) {
                l.add(entry.getKey());
            }
        }

        Collections.sort(l, new Comparator() {
            public int compare(Object o1, Object o2) {
                int c = ((Landmark)o1).length() - ((Landmark)o2).length();
                if (c != 0) return c;
                return o1.toString().compareTo(o2.toString());
            }
        });

        Loggers.searchLogger.debug("Good landmarks for " + positions + " : " + l + " in " + m_children);
        return l;
    }

    /**
     * Builds the cross product in landmark-major order, prepending each token to each landmark;
     * for example, 2 landmarks and 3 tokens give 6.
     */
    public List makeLandmarks(List tokens, List landmarks) {
        List l = new ArrayList();
        Iterator it = landmarks.iterator();
        while (it.hasNext()) {
            Landmark landmark = (Landmark)it.next();
            Iterator it2 = tokens.iterator();
            while (it2.hasNext()) {
                MatchToken matchToken = (MatchToken)it2.next();
                l.add(landmark.prepend(matchToken));
            }
        }
        return l;
    }

    /**
     * Creates a fresh position for each document task, keyed by task id, with its type mapped from
     * the state's type; any unknown type throws an Error. The new search state gets this node's
     * parent, not this node.
     */
    public ForwardSearchState forwardSearchState() {
        Map map = new HashMap();
        Iterator it = m_docStates.values().iterator();
        while (it.hasNext()) {
            DocumentStateWithType ds = (DocumentStateWithType)it.next();
            int positionType;
            switch (ds.getType()) {
                case DocumentStateWithType.TYPE_POSITIVE:
                    positionType = DocumentPositionWithType.TYPE_POSITIVE;
                    break;
                case DocumentStateWithType.TYPE_NEGATIVE:
                    positionType = DocumentPositionWithType.TYPE_NEGATIVE;
                    break;
                case DocumentStateWithType.TYPE_SOFTNEGATIVE:
                    positionType = DocumentPositionWithType.TYPE_SOFTNEGATIVE;
                    break;
                default:
                    throw new Error("bad type.");
            }
            DocumentPosition dp = new DocumentPosition(m_dirModel, ds.getState().getDocumentTask());
            DocumentPositionWithType dpWithType = new DocumentPositionWithType(dp, positionType);
            map.put(dpWithType.getTaskId(), dpWithType);
        }
        return new ForwardSearchState(m_dirModel, map, m_parent);
    }

    /**
     * Recurses up to the root, so solutions are added root first and then each deeper level's in
     * turn.
     */
    public DisjunctiveRule toDisjunctiveRule() {
        DisjunctiveRule rule;
        if (m_parent == null) {
            rule = new DisjunctiveRule();
        } else {
            rule = m_parent.toDisjunctiveRule();
        }
        if (m_solution != null) {
            rule.add(m_solution);
        }
        return rule;
    }

    public Rule getSolution() {
        return m_solution;
    }

    public void setSolution(Rule rule) {
        m_solution = rule;
    }

    public MergedDocumentSetState getParent() {
        return m_parent;
    }

    public boolean searched() {
        return m_searched;
    }

    public void setSearched(boolean value) {
        m_searched = value;
    }
}
