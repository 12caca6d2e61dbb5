/*
 * Builds a suffix tree over a list of arbitrary elements with Ukkonen's online algorithm, ending
 * the list with a unique EOL marker. update, testAndSplit and canonize advance an active point one
 * element at a time, and per-node counts then turn the finished tree into occurrence totals. merge
 * feeds further lists through the same steps, either growing the tree or only counting and
 * trimming it, and uniqueness then means a count equal to the number of lists. Prefix queries,
 * repeat search and node listings read the tree, and the copy constructor clones it through a
 * two-phase Assignable protocol.
 */
package com.eldatra.learning.core.stdalgo.suffixtree;

import com.eldatra.learning.core.common.DefaultSubList;
import com.eldatra.learning.core.common.IntPair;
import com.eldatra.learning.core.common.Pair;
import com.eldatra.learning.core.common.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// Standard Ukkonen
public class SuffixTree
{
    /**
     * After the Ukkonen pass, mergeCounts turns each leaf's initial count of 1 into subtree
     * totals, so a node's merged count is the number of occurrences of its path label, and
     * setPrefixLength stores each node's depth in elements.
     */
    public SuffixTree(List list) {
        m_listCount = 1;
        m_list = new ArrayList(list);
        m_list.add(new EOL());
        ukkonen();
        m_root.mergeCounts();
        m_root.setPrefixLength(0);
    }

    /**
     * Deep copy in two phases: getClone makes empty instances and queues them, and cloneLoop fills
     * each one, cloning what it references on demand; the clone map hands back the same copy for
     * an object met twice, so suffix links and shared nodes keep their shape. If the source has no
     * list, the list and its count stay unset.
     */
    public SuffixTree(SuffixTree that) {
        if (that.m_list != null) {
            m_list = new ArrayList(that.m_list);
            m_listCount = that.m_listCount;
        }
        HashMap cloneMap = new HashMap();
        LinkedList assignList = new LinkedList();
        m_root = (Node)getClone(cloneMap, assignList, that.m_root);
        m_sAndK = (NodeAndInt)getClone(cloneMap, assignList, that.m_sAndK);
        cloneLoop(cloneMap, assignList);
        m_merging = that.m_merging;
    }

    /**
     * Ukkonen's update for element i: each position from the active point that lacks a transition
     * on get(i) gets a leaf edge (i, open end) with implicit count 1, or, while merging, only has
     * its occurrence counter raised. Successive nodes r are chained by suffix links while the
     * active node follows its own link, until testAndSplit reports the end point.
     */
    private NodeAndInt update(NodeAndInt sAndK, int i) {
        Node oldRoot = m_root;
        NodeAndBoolean endAndRoot = testAndSplit(sAndK, i - 1, get(i));
        boolean endPoint = endAndRoot.b;
        Node r = endAndRoot.node;
        while (!endPoint) {
            if (!m_merging)
                r.addTransition(i, Integer.MAX_VALUE, newNode(1));
            else
                r.incrementOccursCount();
            // oldRoot starts as m_root to mean that no node is waiting for a suffix link yet.
            if (oldRoot != m_root)
                oldRoot.sLink = r;
            oldRoot = r;
            // The active point passed in is changed in place here and in canonize.
            sAndK.node = sAndK.node.sLink;
            sAndK = canonize(sAndK, i - 1);
            endAndRoot = testAndSplit(sAndK, i - 1, get(i));
            endPoint = endAndRoot.b;
            r = endAndRoot.node;
        }
        if (oldRoot != m_root)
            oldRoot.sLink = sAndK.node;
        return sAndK;
    }

    /**
     * When the active point lies inside an edge (i <= p), the element at offset p - i + 1 along
     * the edge is compared with t; a match is the end point, otherwise the edge is split there.
     * Example: edge (3, 9), i = 5, p = 6 compares get(5); on mismatch s gets (3, 4) to a new r and
     * r gets (5, 9) to the old child. At an explicit node the end point is whether a transition on
     * t exists, which the bottom node always has.
     */
    private NodeAndBoolean testAndSplit(NodeAndInt nodeAndInt, int p, Object t) {
        if (nodeAndInt.i <= p) {
            SequenceAndNode w1AndS1 = nodeAndInt.node.getTransition(get(nodeAndInt.i));
            Node s1 = w1AndS1.node;
            int k1 = w1AndS1.sequence.left;
            int p1 = w1AndS1.sequence.right;
            if (t.equals(get(k1 + p - nodeAndInt.i + 1)))
                return new NodeAndBoolean(nodeAndInt.node, true);
            Node r = newNode(0);
            // This key is get(k1) again, so the put replaces the old edge in s's map rather than
            // adding a second one.
            nodeAndInt.node.addTransition(k1, k1 + p - nodeAndInt.i, r);
            r.addTransition(k1 + p - nodeAndInt.i + 1, p1, s1);
            return new NodeAndBoolean(r, false);
        }
        return new NodeAndBoolean(nodeAndInt.node, nodeAndInt.node.getTransition(t) != null);
    }

    /**
     * Moves the active point down while the whole next edge fits into the span i..p, leaving it on
     * an explicit node (i > p) or inside a longer edge. The bottom node's edge is (-1, -1), so
     * from bottom one step advances i by 1 to root; open leaf edges never fit. Example: i = 2, p =
     * 6 and edge (10, 12) of length 3 gives i = 5 at the child.
     */
    private NodeAndInt canonize(NodeAndInt sAndK, int p) {
        if (p < sAndK.i)
            return sAndK;
        SequenceAndNode w1AndS1 = sAndK.node.getTransition(get(sAndK.i));
        Node s1 = w1AndS1.node;
        int k1 = w1AndS1.sequence.left;
        int p1 = w1AndS1.sequence.right;
        while (p1 - k1 <= p - sAndK.i) {
            sAndK.i = sAndK.i + p1 - k1 + 1;
            sAndK.node = s1;
            // Once i passes p, p - i is negative and the loop ends, so the next edge is only
            // fetched while the point is still inside the span.
            if (sAndK.i <= p) {
                w1AndS1 = sAndK.node.getTransition(get(sAndK.i));
                s1 = w1AndS1.node;
                k1 = w1AndS1.sequence.left;
                p1 = w1AndS1.sequence.right;
            }
        }
        return sAndK;
    }

    /**
     * Root's suffix link goes to a bottom node that has a transition to root on every element, so
     * following links from root always lands somewhere; the final active point stays in m_sAndK
     * for merges.
     */
    private void ukkonen() {
        m_root = newNode(0);
        Node bt = newNode(true);
        m_root.sLink = bt;
        m_sAndK = new NodeAndInt(m_root, 0);
        for (int i = 0; i < m_list.size(); i++) {
            m_sAndK = update(m_sAndK, i);
            m_sAndK = canonize(m_sAndK, i);
        }
    }

    private void ukkonenMerge(int start)
    {
        // Working on a copy keeps m_sAndK unchanged, so each merge starts from the point saved
        // after the initial build.
        NodeAndInt sAndK = new NodeAndInt(m_sAndK.node, m_sAndK.i);
        for (int i = start; i < m_list.size(); i++) {
            sAndK = update(sAndK, i);
            sAndK = canonize(sAndK, i);
        }
    }

    /**
     * Builds only when no root exists and reports the elapsed seconds on standard error.
     */
    private void compute() {
        if (m_root == null) {
            long startMillis = System.currentTimeMillis();
            ukkonen();
            System.err.println("SuffixTree took " + (System.currentTimeMillis() - startMillis) / 1000.0 + " secs.");
        }
    }

    public Node root() {
        compute();
        return m_root;
    }

    private Object get(int i) {
        return m_list.get(i);
    }

    private Node newNode(boolean bottom) {
        return newNode(0, bottom);
    }

    private Node newNode(int implicitLeaves) {
        return newNode(implicitLeaves, false);
    }

    private Node newNode(int implicitLeaves, boolean bottom) {
        return new Node(implicitLeaves, bottom);
    }

    /**
     * Prints an edge's label, a star for a unique target, its current, implicit and merged counts,
     * and its occurrence positions when the merged count is below 10; a null sequence prints as
     * the root.
     */
    public String toString(SequenceAndNode sAndN) {
        return sAndN.sequence == null ? "<root>" :
                (DefaultSubList.toString(m_list, sAndN.sequence.left, sAndN.sequence.right) +
                "(" +
                (sAndN.node.isUnique() ? "*" : " ") +
                "/" +
                sAndN.node.m_currentCount +
                "/" +
                sAndN.node.m_implicitLeavesCount +
                "/" +
                sAndN.node.m_mergedCount +
                (sAndN.node.m_mergedCount < 10 ? sAndN.node.documentPositions().toString() : "") +
                ")");
    }

    /**
     * Matches l from index s down the tree: a transition consumes one element, then the rest of
     * the edge label is compared element by element until l ends or differs. Returns the index
     * past the last match if the node last entered, even partway along its edge, is unique, else
     * s. Example: root edge [a b c] to a unique node, l = [a b x], s = 0 returns 2.
     */
    public int longestCommonPrefix(List l, int s) {
        compute();
        int s0 = s;
        Node n = m_root;
        search:
        for (;;) {
            int lsize = l.size();
            if (s >= lsize)
                break;
            SequenceAndNode w1AndS1 = n.getTransition(l.get(s));
            if (w1AndS1 == null)
                break;
            n = w1AndS1.node;
            ++s;
            Sequence seq = w1AndS1.sequence;
            for (int l1 = seq.left + 1; l1 <= seq.right; ++l1) {
                if (s >= lsize)
                    break search;
                if (!l.get(s).equals(get(l1)))
                    break search;
                ++s;
            }
        }
        return n.isUnique() ? s : s0;
    }

    /**
     * Same walk, but it stops right after the first element of the edge into the first unique
     * node, giving the shortest prefix that reaches one; it does not call compute first.
     */
    public int shortestUniqueCommonPrefix(List l, int s) {
        int s0 = s;
        Node n = m_root;
        search:
        for (;;) {
            int lsize = l.size();
            if (s >= lsize)
                break;
            SequenceAndNode w1AndS1 = n.getTransition(l.get(s));
            if (w1AndS1 == null)
                break;
            n = w1AndS1.node;
            ++s;
            if (n.isUnique())
                break;
            Sequence seq = w1AndS1.sequence;
            for (int l1 = seq.left + 1; l1 <= seq.right; ++l1) {
                if (s >= lsize)
                    break search;
                if (!l.get(s).equals(get(l1)))
                    break search;
                ++s;
            }
        }
        return n.isUnique() ? s : s0;
    }

    // Sublists of l that are common prefixes found in the tree.
    public List longestCommonPrefixSequences(List l) {
        ArrayList out = new ArrayList();
        // A position without a match advances by one, and a match jumps past its end, so collected
        // pieces never overlap.
        for (int j = 0; j < l.size(); ) {
            int i1 = longestCommonPrefix(l, j);
            if (i1 > j) {
                out.add(new DefaultSubList(j, i1 - 1, l));
                j = i1;
            } else {
                ++j;
            }
        }
        return out;
    }

    // Pieces of l lying between the repeating pieces, plus the tail.

    public List revLongestCommonPrefixSequences(List l) {
        ArrayList out = new ArrayList();
        int j = 0;
        int jlast = 0;
        // Each match closes the gap from jlast up to just before it, which is empty when two
        // matches touch; the add after the loop covers what follows the last match.
        while (j < l.size()) {
            int i1 = longestCommonPrefix(l, j);
            if (i1 > j) {
                out.add(new DefaultSubList(jlast, j - 1, l));
                jlast = i1;
                j = i1;
            } else {
                ++j;
            }
        }
        out.add(new DefaultSubList(jlast, j, l));
        return out;
    }

    /**
     * Tries the edges on the path of the suffix at start from the deepest upward, so longer labels
     * come first. documentPositions gives the index just past each occurrence, so p is where the
     * occurrence at start ends. Returns the first node whose chain holds that occurrence plus at
     * least two later close ones, paired with their start indices, or null.
     */
    public Pair longestRepeatingSequence(int start, int maxRowLen) {
        List path = getPathOfSuffix(start);
        for (int i = path.size() - 1; i >= 0; --i) {
            SequenceAndNode sAndN = (SequenceAndNode)path.get(i);
            List pos = sAndN.node.documentPositions();

            // Remember that m_list is just the input list with EOL at the end
            int p = start + sAndN.node.getPrefixLength();
            // A leaf's list is an immutable singleton, and getCloseRows needs ascending positions.
            if (pos.size() > 1)
                Collections.sort(pos);
            List closeRows = getCloseRows(pos, p, maxRowLen, sAndN.node.getPrefixLength());
            if (closeRows.size() > 2)
                return new Pair(sAndN.node, closeRows);
        }
        return null;
    }

    /**
     * Walks sorted end positions after start, stopping at the first gap above maxRowLen; each kept
     * position becomes the new reference, and entries are shifted back by offset to start indices.
     * Example: start 10, offset 4, maxRowLen 8, positions [10, 15, 30] give [6, 11], since 30 - 15
     * exceeds 8.
     */
    private List getCloseRows(List ints, int start, int maxRowLen, int offset) {
        List closeNodes = new ArrayList();
        closeNodes.add(new Integer(start - offset));
        for (Iterator it = ints.iterator(); it.hasNext(); ) {
            Integer intObj = (Integer)it.next();
            int i = intObj.intValue();
            if (i <= start)
                continue;
            if (i - start > maxRowLen)
                break;
            closeNodes.add(new Integer(i - offset));
            start = i;
        }
        return closeNodes;
    }

    /**
     * Returns the smallest value above p, with -1 when none exceeds it; [7, 3, 9] with p = 4 gives
     * 7.
     */
    private static int smallestGreaterInt(List ints, int p) {
        int i = -1;
        for (Iterator it = ints.iterator(); it.hasNext(); ) {
            int j = ((Integer)it.next()).intValue();
            if (j > p && (i == -1 || j < i))
                i = j;
        }
        return i;
    }

    /**
     * Follows the suffix of m_list beginning at start one whole edge at a time; the last one is an
     * open leaf edge whose length reaches the list end and ends the loop.
     */
    public List getPathOfSuffix(int start) {
        List l = new ArrayList();
        Node n = m_root;
        while (start < m_list.size()) {
            SequenceAndNode sAndN = n.getTransition(m_list.get(start));
            l.add(sAndN);
            start += length(sAndN.sequence);
            n = sAndN.node;
        }
        return l;
    }

    /**
     * Unless the nomerge property is set, merging stays on from here: update only counts
     * occurrences and splits reuse ranges of existing edges, so no edge points past start and the
     * list can be cut back. trimUncommon then drops subtrees the new list never reached and
     * mergeCounts refolds the totals.
     */
    public void merge(List l) {
        int start = m_list.size();
        m_list.addAll(l);
        m_list.add(new EOL());
        ++m_listCount;
        if (System.getProperty("nomerge") == null)
            m_merging = true;
        ukkonenMerge(start);
        if (m_merging) {
            m_root.trimUncommon();
            m_root.mergeCounts();
            m_list = new ArrayList(m_list.subList(0, start));
        }
    }

    /**
     * Pairs an empty copy with its original until cloneLoop fills it in.
     */
    private class AssignTask
    {
        public Assignable target;
        public Assignable orig;
        
        public AssignTask(Assignable target, Assignable orig) {
            this.target = target;
            this.orig = orig;
        }
    }

    /**
     * assign may call getClone and queue more tasks, so the loop runs until everything reachable
     * is copied.
     */
    private void cloneLoop(HashMap cloneMap, LinkedList assignList) {
        while (!assignList.isEmpty()) {
            AssignTask aTask = (AssignTask)assignList.removeFirst();
            aTask.target.assign(this, cloneMap, assignList, aTask.orig);
        }
    }

    /**
     * A new copy is recorded before it is filled, so cycles through suffix links resolve to it;
     * null maps to null and any exception is printed and rethrown as an Error.
     */
    private Assignable getClone(HashMap cloneMap, LinkedList assignList, Assignable obj) {
        try {
            if (obj == null)
                return null;
            Assignable newObj = (Assignable)getFromCloneMap(cloneMap, obj);
            if (newObj == null) {
                newObj = obj.newInstance(this);
                putToCloneMap(cloneMap, obj, newObj);
                assignList.addLast(new AssignTask(newObj, obj));
            }
            return newObj;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Error(e.toString());
        }
    }

    private static Object getFromCloneMap(HashMap cloneMap, Object key) {
        return cloneMap.get(getIdentity(key));
    }

    private static void putToCloneMap(HashMap cloneMap, Object key, Object value) {
        cloneMap.put(getIdentity(key), value);
    }

    /**
     * The key itself is used, and the shown Assignable classes keep Object's equals and hashCode,
     * so lookups go by object identity.
     */
    private static Object getIdentity(Object key) {
        return key;
    }

    /**
     * Ranges are inclusive and an open end counts to the current list size: (4, 6) has length 3,
     * (4, open) over 10 elements has length 6.
     */
    public int length(Sequence s) {
        return (s.right == Integer.MAX_VALUE ? m_list.size() : s.right + 1) - s.left;
    }

    /**
     * Explicit node whose map keys each outgoing edge by the first element of its label; leaves
     * keep a null map.
     */
    public class Node implements Assignable
    {
        /**
         * Copies counts and flags, and clones each outgoing edge and the suffix link through the
         * clone map.
         */
        public void assign(SuffixTree tree, HashMap cloneMap, LinkedList assignList, Assignable obj) {
            Node n = (Node)obj;
            if (n.m_map != null) {
                m_map = new HashMap();
                for (Iterator it = n.m_map.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)it.next();
                    m_map.put(entry.getKey(),
                            getClone(cloneMap, assignList, (SequenceAndNode)entry.getValue()));
                }
            }
            m_mergedCount = n.m_mergedCount;
            m_currentCount = n.m_currentCount;
            m_implicitLeavesCount = n.m_implicitLeavesCount;
            m_prefixLength = n.m_prefixLength;
            m_bottom = n.m_bottom;
            sLink = (Node)getClone(cloneMap, assignList, n.sLink);
        }

        public Assignable newInstance(SuffixTree tree) {
            return tree.newNode(0);
        }

        public Node(int implicitLeaves, boolean bottom) {
            m_implicitLeavesCount = implicitLeaves;
            m_currentCount = 0;
            m_bottom = bottom;
            m_prefixLength = -1;
        }

        public void addTransition(int left, int right, Node s) {
            addTransition(new SequenceAndNode(new Sequence(left, right), s));
        }

        /**
         * Keyed by the element at the label's left end, so an edge starting with the same element
         * replaces the existing one.
         */
        public void addTransition(SequenceAndNode sAndN) {
            if (m_bottom)
                throw new Error("addTransition to bottom?");
            put(get(sAndN.sequence.left), sAndN);
        }

        /**
         * The bottom node answers every key with a one-element edge back to root, which canonize
         * and testAndSplit rely on.
         */
        public SequenceAndNode getTransition(Object key) {
            if (m_bottom)
                return new SequenceAndNode(new Sequence(key), m_root);
            if (m_map == null)
                return null;
            return (SequenceAndNode)m_map.get(key);
        }

        private void put(Object key, SequenceAndNode value) {
            if (m_map == null)
                m_map = new HashMap(3);
            m_map.put(key, value);
        }

        public Collection values() {
            if (m_map == null)
                return Collections.EMPTY_LIST;
            return m_map.values();
        }

        public Collection entrySet() {
            if (m_map == null)
                return Collections.EMPTY_LIST;
            return m_map.entrySet();
        }

        public Collection keySet() {
            if (m_map == null)
                return Collections.EMPTY_LIST;
            return m_map.keySet();
        }

        /**
         * trimUncommon's result: the subtree's merged count before trimming and the current count
         * summed inside it.
         */
        private class TrimHelper
        {
            public TrimHelper(int trimCount, int currentCount) {
                this.trimCount = trimCount;
                this.currentCount = currentCount;
            }

            public int trimCount;
            public int currentCount;
        }

        /**
         * With one list this means the label occurs exactly once.
         */
        public boolean isUnique() {
            return m_mergedCount == m_listCount;
        }

        public void incrementOccursCount() {
            ++m_currentCount;
        }

        /**
         * Post-order: the pending current count is added for good to the implicit count, then
         * child totals are summed. Example: implicit 1, current 2, children 3 and 4 give implicit
         * 3 and total 10.
         */
        public int mergeCounts() {
            m_mergedCount = m_implicitLeavesCount += m_currentCount;
            m_currentCount = 0;
            for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                SequenceAndNode sAndN = (SequenceAndNode)entry.getValue();
                int childCount = sAndN.node.mergeCounts();
                m_mergedCount += childCount;
            }
            return m_mergedCount;
        }

        public void clearCurrentCounts() {
            m_currentCount = 0;
            for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                SequenceAndNode sAndN = (SequenceAndNode)entry.getValue();
                sAndN.node.clearCurrentCounts();
            }
        }

        /**
         * Post-order: a child whose subtree gathered no current count in the merge is removed, and
         * its earlier total moves into this node's implicit count so the next mergeCounts keeps
         * it. Example: children A (total 3, current 0) and B (total 2, current 1) drop A, add 3
         * here and report current 1 plus this node's own.
         */
        public TrimHelper trimUncommon() {
            int currentCount = m_currentCount;
            for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                SequenceAndNode sAndN = (SequenceAndNode)entry.getValue();
                TrimHelper th = sAndN.node.trimUncommon();
                if (th.currentCount == 0) {
                    it.remove();
                    m_implicitLeavesCount += th.trimCount;
                }
                currentCount += th.currentCount;
            }
            return new TrimHelper(m_mergedCount, currentCount);
        }

        public int getMergedCount() {
            return m_mergedCount;
        }

        /**
         * Pre-order collection of edges into nodes that separatesWell; recursion continues below
         * every child either way.
         */
        public void findLists(List nodes, List someRows) {
            for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                SequenceAndNode sAndN = (SequenceAndNode)entry.getValue();
                if (sAndN.node.separatesWell(someRows)) {
                    nodes.add(sAndN);
                }
                sAndN.node.findLists(nodes, someRows);
            }
        }

        /**
         * True when every child is a leaf and there are more than two children.
         */
        public boolean isFirstParent() {
            for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                SequenceAndNode sAndN = (SequenceAndNode)entry.getValue();
                if (!sAndN.node.entrySet().isEmpty())
                    return false;
            }
            return entrySet().size() > 2;
        }

        /**
         * Accepts when Util.minMaxSeparation over the rows and this node's positions yields first
         * 1 and second below 10.
         */
        public boolean separatesWell(List someRows) {
            IntPair minMax = Util.minMaxSeparation(someRows, documentPositions());
            return minMax.first == 1 && minMax.second < 10;
        }

        /**
         * Pre-order list of edges leading to internal nodes; leaf edges are left out.
         */
        public void flattenTree(List nodes) {
            for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                SequenceAndNode sAndN = (SequenceAndNode)entry.getValue();
                if (!sAndN.node.entrySet().isEmpty()) {
                    nodes.add(sAndN);
                    sAndN.node.flattenTree(nodes);
                }
            }
        }

        /**
         * A leaf reports the list end and each parent subtracts the edge length, giving the index
         * just past each occurrence. Example: size 10 and leaf edge (6, open) give 6 at the
         * parent. Order follows map iteration.
         */
        public List documentPositions() {
            if (entrySet().isEmpty())
                return Collections.singletonList(new Integer(m_list.size()));
            List l = new ArrayList();
            for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                SequenceAndNode sAndN = (SequenceAndNode)entry.getValue();
                List childList = sAndN.node.documentPositions();
                for (Iterator it2 = childList.iterator(); it2.hasNext(); ) {
                    int childPos = ((Integer)it2.next()).intValue();
                    l.add(new Integer(childPos - length(sAndN.sequence)));
                }
            }
            return l;
        }

        public int getPrefixLength() {
            return m_prefixLength;
        }

        /**
         * Stores depth in elements from root; leaf depths use the open-edge length at call time.
         */
        private void setPrefixLength(int l) {
            m_prefixLength = l;
            for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                SequenceAndNode sAndN = (SequenceAndNode)entry.getValue();
                sAndN.node.setPrefixLength(l + length(sAndN.sequence));
            }
        }

        private SuffixTree getTree() {
            return SuffixTree.this;
        }

        private HashMap m_map;
        /**
         * Subtree total after mergeCounts, compared by isUnique.
         */
        private int m_mergedCount = 0;
        /**
         * Occurrences counted at this node itself: 1 for a new leaf, plus folded current counts
         * and trimmed subtrees.
         */
        private int m_implicitLeavesCount;
        /**
         * Occurrences counted during the current merge, cleared by mergeCounts.
         */
        private int m_currentCount;
        private int m_prefixLength;
        private boolean m_bottom;

        public Node sLink;
    }

    /**
     * True when the numericSequence system property was set at class load.
     */
    static boolean ns = System.getProperty("numericSequence") != null;

    /**
     * newInstance makes an empty object and assign fills it from an original, letting cyclic
     * structures be copied.
     */
    private interface Assignable
    {
        void assign(SuffixTree tree, HashMap cloneMap, LinkedList assignList, Assignable obj);
        Assignable newInstance(SuffixTree tree);
    }

    /**
     * Each instance equals only itself, so every list's terminator is unique.
     */
    private static class EOL
    {
        public String toString() {
            return "EOL";
        }
    }

    /**
     * Inclusive index range into m_list; Integer.MAX_VALUE as right marks an open leaf edge, and
     * bottom edges use (-1, -1) with the key in m_obj.
     */
    public static class Sequence implements Assignable
    {
        public void assign(SuffixTree tree, HashMap cloneMap, LinkedList assignList, Assignable obj) {
            Sequence s = (Sequence)obj;
            left = s.left;
            right = s.right;
            m_obj = s.m_obj;
        }

        public Assignable newInstance(SuffixTree tree) {
            return new Sequence();
        }

        public Sequence() {
        }

        public Sequence(int left, int right) {
            this.left = left;
            this.right = right;
        }

        public Sequence(Object obj) {
            this(-1, -1);
            m_obj = obj;
        }
        public int left;
        public int right;

        private Object m_obj;
    }

    /**
     * Ukkonen's active point: the node and the index i where the pending label starts.
     */
    private static class NodeAndInt implements Assignable
    {
        public void assign(SuffixTree tree, HashMap cloneMap, LinkedList assignList, Assignable obj) {
            NodeAndInt nAndI = (NodeAndInt)obj;
            node = (Node)tree.getClone(cloneMap, assignList, nAndI.node);
            i = nAndI.i;
        }

        public Assignable newInstance(SuffixTree tree) {
            return new NodeAndInt();
        }

        public NodeAndInt() {
        }

        public NodeAndInt(Node node, int i) {
            this.node = node;
            this.i = i;
        }

        public Node node;
        public int i;
    }

    /**
     * The node that receives a new leaf and whether the end point was reached.
     */
    private static class NodeAndBoolean
    {
        public NodeAndBoolean(Node node, boolean b) {
            this.node = node;
            this.b = b;
        }

        public Node node;
        public boolean b;
    }

    public static class SequenceAndNode implements Assignable
    {
        public void assign(SuffixTree tree, HashMap cloneMap, LinkedList assignList, Assignable obj) {
            SequenceAndNode sAndN = (SequenceAndNode)obj;
            sequence = (Sequence)tree.getClone(cloneMap, assignList, sAndN.sequence);
            node = (Node)tree.getClone(cloneMap, assignList, sAndN.node);
        }

        public Assignable newInstance(SuffixTree tree) {
            return new SequenceAndNode();
        }

        public SequenceAndNode() {
        }

        public SequenceAndNode(Sequence sequence, Node node) {
            this.sequence = sequence;
            this.node = node;
        }

        public String toString() {
            return node.getTree().toString(this);
        }

        public Sequence sequence;
        public Node node;
    }

    /**
     * Both listings read m_root directly without calling compute.
     */
    public List getRowSeparators(List someRows) {
        List l = new ArrayList();
        m_root.findLists(l, someRows);
        return l;
    }

    public List getNodes() {
        List l = new ArrayList();
        m_root.flattenTree(l);
        return l;
    }

    /**
     * Clips an open right end to the last index. Goodness is 10 for a token matching the
     * case-insensitive pattern, plus 10.1 minus the log of the token count: three tokens with a
     * match give about 19.0, one token without gives 10.1.
     */
    private RowSeparator newRowSeparator(SequenceAndNode sAndN) {
        Sequence s = sAndN.sequence;
        int right = s.right;
        if (right >= m_list.size())
            right = m_list.size() - 1;
        List tokens = m_list.subList(s.left, right + 1);
        double knownSeparator = Util.anyMemberMatches(tokens, "(?i:<tr)") ? 1 : 0;
        double length = Math.log(tokens.size());
        double goodness = knownSeparator * 10 + 10.1 - length;
        return new RowSeparator(tokens, goodness);
    }

    public static class RowSeparator implements Comparable
    {
        public RowSeparator(List tokens, double goodness) {
            m_tokens = tokens;
            m_goodness = goodness;
        }

        /**
         * Higher goodness sorts first; other types throw ClassCastException.
         */
        public int compareTo(Object o) {
            if (!(o instanceof RowSeparator))
                throw new ClassCastException();
            return Util.sign(((RowSeparator)o).m_goodness - m_goodness);
        }

        public List getTokens() {
            return m_tokens;
        }

        public String toString() {
            return m_tokens.toString() + "->" + m_goodness;
        }

        private double m_goodness;
        private List m_tokens;
    }

    private List m_list;
    private Node m_root;
    /**
     * Active point after the initial build, reused by each merge.
     */
    private NodeAndInt m_sAndK;
    /**
     * Once true, update counts instead of adding leaves.
     */
    private boolean m_merging;
    /**
     * Number of lists inserted; isUnique compares subtree totals with it.
     */
    private int m_listCount;
}
