package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.agent.common.Loggers;
import com.eldatra.learning.core.common.MultiHashMap;
import com.eldatra.learning.core.common.Util;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of our initial landmark alg.
 */

public class InitialLandmarkAlgorithm {

    private Map m_docStates;				// values are DocumentStateWithType
    private DirectionModel m_dirModel;
    private boolean m_inhibitEarly;
    private boolean m_inhibitLate;
    private Set m_stopTokens;
    /**
     * Static, so each construction replaces the context used by every instance and by the static
     * helpers below, including the nested TrieNode.
     */
    private static TokenizationContext m_tokenizationContext;

    private static final int m_initialLandmarkHalfWidth = Properties.getPropertyAsInt("initiallandmarkhalfwidth");
    private static final int m_initialLandmarkCount = Properties.getPropertyAsInt("initiallandmarkcount");
    private static final boolean m_keepSpecific = Properties.getPropertyAsBoolean("keepspecific");

    // any node that has more than maxDisjuncts children drops the children covering too few of its positive docs
    private static final int m_maxDisjuncts = Properties.getPropertyAsInt("maxdisjuncts");

    // If this property is true, content inhibit property is ignored
    private static final boolean m_ignoreInhibit = Properties.getPropertyAsBoolean("ignoreinhibitcontent");


    public InitialLandmarkAlgorithm(DirectionModel dirModel,
                                    Map docStates,	// values are DocumentStateWithType
                                    boolean inhibitEarly,
                                    boolean inhibitLate,
                                    Set stopTokens,
                                    TokenizationContext tokenizationContext) {
        m_dirModel = dirModel;
        m_docStates = docStates;
        // When ignoreinhibitcontent is set, both tries are always built, whatever the caller
        // passed.
        m_inhibitEarly = m_ignoreInhibit ? false : inhibitEarly;
        m_inhibitLate = m_ignoreInhibit ? false : inhibitLate;
        m_stopTokens = stopTokens;
        m_tokenizationContext = tokenizationContext;
    }

    /**
     * Select initial landmarks.
     */
    public Set generateLandmarks() {
        // The "noinit" property switches to a single-token search at offset -1 only, with no
        // tries.
        if (Properties.getPropertyAsBoolean("noinit")) return generateLandmarksSimple();

        return generateLandmarksSmart();
    }

    private Set generateLandmarksSimple() {
        Set landmarks = new HashSet();
        // Offset -1 is the token just left of the match. Null means no positive doc exists or one
        // of them has no stalker token there, and then the result is empty.
        LiteralSetMatchToken matchToken = mostSpecificLiteralSetMatchToken(-1);
        if (matchToken != null) {
            Iterator itr = matchToken.eachLiteralAsMatchToken(m_tokenizationContext).iterator();
            while (itr.hasNext()) {
                landmarks.add(new Landmark(m_dirModel, (MatchToken)itr.next(), m_tokenizationContext));
            }
        }
        return landmarks;
    }

    private Set generateLandmarksSmart() {
        if (Loggers.contextLogger.isInfoEnabled()) {
            displayContextInfo();
        }

        Loggers.contextLogger.debug("inhibitEarly=" + m_inhibitEarly + " inhibitLate=" + m_inhibitLate);

        /** left trie, pattern to the left of of match, may be null if content property is inhibitEarly */
        TrieNode leftTree = null;
        /** right trie, pattern to the right of of match, may be null if content property is inhibitLate */
        TrieNode rightTree = null;
        /** generated from left trie, may be null is content property is inhibitEarly */
        List leftLandmarks = null;
        /** generated from right trie, may be null is content property is inhibitLate */
        List rightLandmarks = null;

        if (!m_inhibitEarly) {
            // The root sits at depth 0 and holds every doc, negatives included. With direction -1
            // its children read offset -1, then -2, and so on. With halfWidth 3 the left trie
            // covers offsets -1, -2 and -3.
            leftTree = new TrieNode(0, null, m_docStates.values(), -1, null);
            TrieNode.buildTree(leftTree, m_initialLandmarkHalfWidth);				// Uses recursion
            Loggers.initialLandmarkLogger.debug("Left trie:");
            Loggers.initialLandmarkLogger.debug(leftTree);
            if (!m_keepSpecific) {
                // Pruning runs after the full tree is built, so the disjunct counts reflect the
                // complete trie.
                leftTree.removeTooSpecificChildren();								// Uses recursion
                Loggers.initialLandmarkLogger.info(leftTree);
            }
            // Each left landmark is built by prepending, so its lookahead stays 0 and the token
            // nearest the match comes last.
            leftLandmarks = leftTree.getLandmarks(m_dirModel, new ArrayList(), null);
            // Collecting the paths from the left root to every node
        }

        if (!m_inhibitLate) {
            // Direction 1 makes the root's tokenIndex -1, so its children read offset 0, then 1,
            // and so on. With halfWidth 3 the right trie covers offsets 0, 1 and 2.
            rightTree = new TrieNode(0, null, m_docStates.values(), 1, null);
            TrieNode.buildTree(rightTree, m_initialLandmarkHalfWidth);
            Loggers.initialLandmarkLogger.debug("Right trie:");
            Loggers.initialLandmarkLogger.debug(rightTree);
            if (!m_keepSpecific) {
                rightTree.removeTooSpecificChildren();
                Loggers.initialLandmarkLogger.info(rightTree);
            }
            // Each right landmark is built by appending, so its lookahead equals its length and
            // none of it is content.
            rightLandmarks = rightTree.getLandmarks(m_dirModel, new ArrayList(), null);
        }

        /** Select and combine landmarks */
        List landmarks = new ArrayList();
        // This yields every left landmark, every left+right pair and every right landmark, which
        // is |L| + |L|·|R| + |R| candidates before any trimming. A pair keeps the left tokens as
        // content and the right tokens as lookahead.
        if (!m_inhibitEarly) {								// Add left, left+right and right landmarks, without stop tokens
            Iterator leftItr = leftLandmarks.iterator();
            while (leftItr.hasNext()) {
                Landmark leftLandmark = (Landmark)leftItr.next();
                leftLandmark.generalizeAwayStopTokens(m_stopTokens, landmarks);
                if (!m_inhibitLate) {
                    Iterator rightItr = rightLandmarks.iterator();
                    while (rightItr.hasNext()) {
                        Landmark rightLandmark = (Landmark)rightItr.next();
                        leftLandmark.append(rightLandmark).generalizeAwayStopTokens(m_stopTokens, landmarks);
                    }
                }
            }
        }
        if (!m_inhibitLate) {								// Same here
            Iterator rightItr = rightLandmarks.iterator();
            while (rightItr.hasNext()) {
                Landmark rightLandmark = (Landmark)rightItr.next();
                rightLandmark.generalizeAwayStopTokens(m_stopTokens, landmarks);
            }
        }

        Iterator it = landmarks.iterator();					// Log the selected landmarks
        while (it.hasNext()) {
            Landmark landmark = (Landmark)it.next();
            String landmarkStr = landmark.toString(m_tokenizationContext.getTokenizer());
            Loggers.initialLandmarkLogger.info("Selected: " + landmarkStr);
        }

        Set landmarkSet;
        // The list can hold equal landmarks. Those collapse in the HashSet, so the result may have
        // fewer than m_initialLandmarkCount entries even after truncation.
        if (landmarks.size() > m_initialLandmarkCount) {
            // sort by length, shortest first, then keep only the first m_initialLandmarkCount
            Collections.sort(landmarks, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    int c = ((Landmark)o1).length() - ((Landmark)o2).length();
                    if (c != 0) return c;
                    // Landmark has no no-arg toString, so this compares Object.toString. That
                    // string embeds the overridden hashCode, which comes from the first token.
                    // Ties therefore order by that hex text, not by content.
                    return o1.toString().compareTo(o2.toString());
                }
            });
            landmarkSet = new HashSet(landmarks.subList(0, m_initialLandmarkCount));
        }
        else {
            landmarkSet = new HashSet(landmarks);
        }

        return landmarkSet;
    }

    private void displayContextInfo() {
        List all = new ArrayList();
        // Offsets run from -halfWidth to halfWidth-1, the same span the two tries cover. The
        // "-----" row marks the match point just before offset 0.
        for (int i = -m_initialLandmarkHalfWidth; i < m_initialLandmarkHalfWidth; ++i) {
            if (i == 0) {
                all.add(Collections.singletonList("-----"));
            }
            LiteralSetMatchToken mt = mostSpecificLiteralSetMatchToken(i);
            if (mt != null) {
                all.add(mt.getLiterals());
            }
        }
        Loggers.contextLogger.info(Util.LINE_SEPARATOR + Util.arrayToString(all));

        List text = new ArrayList();
        for (int i = -m_initialLandmarkHalfWidth; i < m_initialLandmarkHalfWidth; ++i) {
            if (i == 0) {
                text.add(Collections.singletonList("-----"));
            }
            List tokens = new ArrayList();
            Iterator it = m_docStates.values().iterator();
            while (it.hasNext()) {
                DocumentStateWithType docState = (DocumentStateWithType) it.next();
                // Only type 0 docs are shown; this file treats type 0 as positive.
                if (docState.getType() != DocumentStateWithType.TYPE_POSITIVE) continue;
                tokens.add(docState.getState().getTokenAtOffset(i));
            }
            text.add(tokens);
        }
        Loggers.contextLogger.info(Util.LINE_SEPARATOR + Util.arrayToString(text));
    }

    /**
     * A node at depth d holds the docs whose tokens along the path from the root match the path's
     * MatchTokens. Its children extend that path by one token in m_direction.
     */
    private static class TrieNode {

        private int m_distanceToRoot;
        private TrieNode m_parent;

        private List m_children;

        // contains DocumentStateWithType objects
        private Collection m_docStates;

        private int m_direction;	        // -1 = left, 1 = right

        private MatchToken m_token;	        // null for the root

        public TrieNode(int distanceToRoot,
                        TrieNode parent,
                        Collection docStates,	// * Collection of DocumentStateWithType collected by matchTokenMap
                        int direction,
                        MatchToken token)
        {
            m_distanceToRoot = distanceToRoot;
            m_parent = parent;
            m_children = new ArrayList();
            m_docStates = docStates;
            m_direction = direction;
            m_token = token;
        }

        /**
         * Creates one child per MatchToken that matches the next token of the docStates in this node's direction.
         */
        public void generateChildren() {

            // Left example: depth 2 has tokenIndex -2, so its children read offset -3. Right
            // example: depth 2 has tokenIndex 1, so its children read offset 2.
            int nextTokenIndex = tokenIndex() + m_direction;									// nextTokenIndex: 1 to the right or left of the match

            MultiHashMap map = matchTokenMap(m_docStates, nextTokenIndex);						// map<MatchToken, List<DocumentStateWithType>>

            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                MatchToken token = (MatchToken)it.next();
                List states = map.get(token);
                // Docs that reach several keys, such as a literal and the wildcards added for it,
                // appear under several children.
                TrieNode newNode = new TrieNode(m_distanceToRoot + 1, this, states, m_direction, token);
                m_children.add(newNode);
            }
        }

        private int tokenIndex() {
            return (m_direction < 0) ? -m_distanceToRoot : m_distanceToRoot - 1;				// index of the current token in consideration
        }

        public void removeTooSpecificChildren() {

            boolean remove = false;
            // The count is taken before any removal, so the threshold always applies to the
            // original number of children.
            int childCount = m_children.size();

            Iterator it = m_children.iterator();
            while (it.hasNext()) {
                TrieNode child = (TrieNode)it.next();
                // This uses integer division. With 10 positives in the parent, 3 in the child and
                // maxDisjuncts 3, the quotient is 10/3 = 3, which is not > 3, so the child stays.
                // Children come only from keys produced by positive docs, so the divisor counts at
                // least one doc.
                if (childCount > m_maxDisjuncts
                    && positiveSize(m_docStates) / positiveSize(child.m_docStates) > m_maxDisjuncts)		// only a few docs of m_docstates map to this child
                {									// meaning, the landmark on this child should be rejected for being too specific
                    it.remove();
                }
            }

            // Recursion runs only into surviving children, so a removed subtree is never visited.
            it = m_children.iterator();
            while (it.hasNext()) {
                TrieNode child = (TrieNode)it.next();
                child.removeTooSpecificChildren();
            }
        }

        /** Add all of the landmarks that can be generated from this node and its children. */
        public List getLandmarks(DirectionModel dirModel,
                                 List landmarks,	// * receives the landmark of this node and of all its descendants
                                 Landmark parentLandmark)	// * If node has nonzero distance to the root:
                                                            //   Concatenation of the MatchTokens of the ancestors on the path to the root node
                                                            // * If node distance to root is 0: ignored, a new "empty" Landmark is used
        {
            // Every non-root node adds a landmark, not only the leaves. Each landmark is therefore
            // a path prefix from the root. prepend and append return copies, so siblings never
            // share a token list.
            if (m_distanceToRoot > 0) {
                parentLandmark = (m_direction < 0) ? parentLandmark.prepend(m_token) : parentLandmark.append(m_token);

                landmarks.add(parentLandmark);											// Add Landmark to the list
            }
            else {
                // The root's incoming argument is discarded. Lookahead 0 means the right
                // landmarks' lookahead comes only from their append calls.
                parentLandmark = new Landmark(dirModel, 0, m_tokenizationContext);
            }
            Iterator it = m_children.iterator();
            while (it.hasNext()) {
                TrieNode child = (TrieNode)it.next();
                child.getLandmarks(dirModel, landmarks, parentLandmark);
            }
            return landmarks;
        }

        public static void buildTree(TrieNode node, int levelsToGrow) {
            // Recursion depth equals levelsToGrow, which is the half width.
            if (levelsToGrow <= 0) {
                return;
            }
            node.generateChildren();
            Iterator it = node.m_children.iterator();
            while (it.hasNext()) {
                TrieNode trieNode = (TrieNode)it.next();
                buildTree(trieNode, levelsToGrow - 1);
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();

            // Indented tree structure
            for (int i = 0; i < m_distanceToRoot; i++) {
                // Indentation is one space per level of depth, and each node line ends with its
                // positive-doc count.
                sb.append(' ');
            }
            if (m_distanceToRoot == 0) {
                sb.append("<root>");
            }
            else {
                sb.append(m_token);
            }
            sb.append(' ');
            sb.append(positiveSize(m_docStates));
            sb.append(Util.LINE_SEPARATOR);
            Iterator it = m_children.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
            }
            return sb.toString();
        }
    }

    private LiteralSetMatchToken mostSpecificLiteralSetMatchToken(int i)
    {
        return mostSpecificLiteralSetMatchToken(m_docStates, i);
    }

    /** Returns the most specific mt that matches the token every positive document has at position i. */
    private static LiteralSetMatchToken mostSpecificLiteralSetMatchToken(Map docStates, int i)
    {
        // Offset i is taken relative to the match, the same as in the tries.
        LiteralSetMatchToken matchToken = null;
        Iterator it = docStates.values().iterator();
        while (it.hasNext()) {
            DocumentStateWithType docState = (DocumentStateWithType) it.next();
            // Negative docs do not constrain the token.
            if (docState.getType() != DocumentStateWithType.TYPE_POSITIVE) continue;
            StalkerTokenInParent tkn = docState.getState().getTokenAtOffset(i);
            if (!tkn.isStalkerToken()) {
                // A single positive doc without a stalker token at i makes the whole result null.
                return null;
            }
            try {
                if (matchToken==null) {
                    matchToken = new LiteralSetMatchToken(tkn.getToken(), m_tokenizationContext);
                }
                else {
                    matchToken.add(tkn.getToken());
                }
            }
            catch (Exception e) {
                // Any failure becomes an Error carrying only the exception text, so the original
                // stack trace is lost.
                throw new Error(e.toString());
            }
        }
        return matchToken;
    }

    private static MultiHashMap literalTokenMap(Collection docStates, int i)
    {
        MultiHashMap map = new MultiHashMap();									// map<StalkerTokenInParent, List<DocumentStateWithType>>
        Iterator it = docStates.iterator();
        while (it.hasNext()) {
            DocumentStateWithType docState = (DocumentStateWithType) it.next();
            // Only positive docs become keys, so literal children never hold negatives.
            if (docState.getType() != DocumentStateWithType.TYPE_POSITIVE) continue;
            StalkerTokenInParent tkn = docState.getState().getTokenAtOffset(i);
            map.add(tkn, docState);
        }
        return map;
    }

    /** Returns a map<MatchToken, Collection<DocumentStateWithType>>. */
    private static MultiHashMap matchTokenMap(Collection docStates, int i)
    {
        MultiHashMap map = new MultiHashMap();									// map<MatchToken, List<DocumentStateWithType>>
        MultiHashMap literalMap = literalTokenMap(docStates, i);					// map<StalkerTokenInParent, List<DocumentStateWithType>>

        Iterator it = literalMap.keySet().iterator();
        while (it.hasNext()) {													// Iterate through all the tokens at index i
            StalkerTokenInParent tkn = (StalkerTokenInParent)it.next();
            // Outside tokens create no literal child, but they still reach the wildcard check
            // below.
            if (!tkn.isOutside()) {												// If token is not outside document
                map.addAll(tkn.getMatchToken(), literalMap.get(tkn));
            }
        }

        // throw a few wildcards in there for good measure
        if (!Properties.getPropertyAsBoolean("nowildcards")) {
            // determine which tokens make it up
            LiteralSetMatchToken literalToken = literalSetMatchTokenFromStalkerTokenInParentSet(literalMap.keySet());

            // Wildcards are added only where positive docs disagree at this offset. Each wildcard
            // child receives all of this node's docs, negatives included.
            if (literalToken != null && !literalToken.uniqueLiteral()) {		// If the documents do not all have the same token...
                Iterator itr = literalToken.matchingWildcards().iterator();
                while (itr.hasNext()) {
                    MatchToken matchToken = (MatchToken)itr.next();
                    map.addAll(matchToken, docStates);
                }
            }
        }
        return map;
    }

    private static LiteralSetMatchToken literalSetMatchTokenFromStalkerTokenInParentSet(Set set) {  // set<StalkerTokenInParent>
        LiteralSetMatchToken literalToken = null;
        Iterator it = set.iterator();
        while (it.hasNext()) {
            StalkerTokenInParent token = (StalkerTokenInParent)it.next();
            if (!token.isStalkerToken()) {
                // Any non-stalker key makes the whole result null, and then no wildcards are
                // added.
                return null;
            }
            if (literalToken == null) {
                literalToken = new LiteralSetMatchToken(token.getToken(), m_tokenizationContext);
            }
            else {
                literalToken.add(token.getToken());		// token appends to literalToken
            }
        }
        return literalToken;
    }

    /** The number of docStates whose type is 0. */
    private static int positiveSize(Collection coll) {
        int count = 0;
        Iterator it = coll.iterator();
        while (it.hasNext()) {
            DocumentStateWithType state = (DocumentStateWithType) it.next();
            // Only type 0 counts, so negatives never affect pruning or the printed counts.
            if (state.getType() == DocumentStateWithType.TYPE_POSITIVE)
                ++count;
        }
        return count;
    }

}
