/*
 * Finds a longest common subsequence of two lists in linear space. algC splits the first list in
 * half and runs algB on the front half forward and on the back half through reversed views, which
 * shows where to split the second list, then recurses on both pairs. algD first halves both lists
 * until each pair fits the cutoff, then joins the algC results. The iterator walks a flat length
 * table m_L over m_A and m_B.
 */
package com.eldatra.learning.core.stdalgo.longestcommonsequence;

import com.eldatra.learning.core.common.SubList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Longest common subsequence.
 */
public class LCS {

    /**
     * Read by the iterator as a flat table with entry (i, j) at i + j * mPlusOne, so mPlusOne is
     * the stride between columns.
     */
    private int[] m_L;

    private List m_A;

    private List m_B;

    private int mPlusOne;

    private int nPlusOne;

    /**
     * Read once at class load from the cutoff system property, with a default of 1000; a
     * non-numeric value makes parseInt throw during class initialization.
     */
    private static int cutOff = System.getProperty("cutoff") == null ? 1000 : Integer.parseInt(System.getProperty("cutoff"));



    /**
     * Computes the LCS lengths of A against every prefix of B, using two rows only.
     */
    private static int[] algB(SubList A, SubList B) {

        int m = A.size();
        int n = B.size();

        // K1 holds the row for the prefixes of A done so far and K0 the row before it, so only two
        // rows of n + 1 entries exist, and entry 0 stays 0. In the result, K1[j] is the LCS length
        // of all of A against the first j elements of B.
        int[] K0 = new int[n+1];
        int[] K1 = new int[n+1];

        for (int i = 0; i < m; i++) {
            for (int j = 0; j <= n; j++) {
                K0[j] = K1[j];
            }
            Object Ai = A.get(i);
            for (int j = 0; j < n; j++) {
                if (Ai.equals(B.get(j))) {
                    K1[j+1] = K0[j] + 1;
                } else {
                    K1[j+1] = Math.max(K1[j], K0[j+1]);
                }
            }
        }
        return K1;
    }

    /**
     * Longest common subsequence of two lists, found in linear space by divide and conquer.
     */
    public static List algC(List A, List B) {
        return algC(new ListWrapper(A), new ListWrapper(B));
    }

    /**
     * Longest common subsequence of two lists, found in linear space by divide and conquer.
     */
    public static List algC(SubList A, SubList B) {

        int m = A.size();
        int n = B.size();

        // Trivial cases.
        if ((m == 0) || (n == 0)) {
            return Collections.EMPTY_LIST;
        } else if(m == 1) {
            Object A1 = A.get(0);
            for (int j = 0; j < n; j++) {
                if (A1.equals(B.get(j))) {
                    return Collections.singletonList(A1);
                }
            }
            return Collections.EMPTY_LIST;
        }

        // Worked case: A = [a, b] and B = [b, a] give i = 1. L1 = [0, 0, 1] for [a] against
        // prefixes of B, and L2 = [0, 0, 1] for [b] against reversed B, so L2[n - j] is the LCS of
        // the back half of A with B from j on.
        int i = m / 2;
        int[] L1 = algB(A.subList(0, i), B.subList(0, n));
        int[] L2 = algB(A.subList(m, i), B.subList(n, 0));

        int k = -1;
        int M = -1;

        // The strict test keeps the first j that reaches the maximum. In the example j = 0 and j =
        // 2 both sum to 1, so k = 0, giving algC([a], []) = [] and algC([b], [b, a]) = [b].
        for (int j = 0; j <= n; j++) {
            if (M < L1[j] + L2[n - j]) {
                M = L1[j] + L2[n - j];
                k = j;
            }
        }
        // C1 is copied into an ArrayList because the recursion may return the immutable empty or
        // singleton list.
        ArrayList C1 = new ArrayList(algC(A.subList(0,i), B.subList(0, k)));
        List C2 = algC(A.subList(i,m), B.subList(k,n));

        C1.addAll(C2);
        return C1;
    }

    /**
     * Halves both lists until they fit the cutoff, then applies algC to each part.
     */
    public static List algD(List A, List B) {
        return algD(new ListWrapper(A), new ListWrapper(B));
    }

    /**
     * Halves both lists until they fit the cutoff, then applies algC to each part.
     */
    public static List algD(SubList A, SubList B) {

        int sizeA = A.size();
        int sizeB = B.size();

        if ((sizeA <= cutOff) && (sizeB <= cutOff)) {
            return algC(A, B);
        }

        // Each half of A is paired only with the matching half of B, so a match across the two
        // midpoints is not considered.
        int midA = sizeA / 2;
        int midB = sizeB / 2;

        List left = new ArrayList(algD(A.subList(0, midA), B.subList(0, midB)));
        left.addAll(algD(A.subList(midA, sizeA), B.subList(midB, sizeB)));
        return left;
    }

    public Iterator iterator() {
        return new LCSIterator();
    }

    private class LCSIterator implements Iterator {

        private int i;

        private int j = 0;

        public LCSIterator() {
            i = 0;
            advance();
        }

        @Override
        public boolean hasNext() {
            return (i < mPlusOne - 1) && (j < nPlusOne - 1);
        }

        @Override
        public Object next() {
            Object obj = m_A.get(i);
            i++;
            j++;
            advance();
            return obj;
        }

        private void advance() {
            // Stops on a matching pair so that next can return it. Otherwise it steps along the
            // side whose neighbouring table entry is larger, and moves i on a tie.
            while ((i < mPlusOne - 1) && (j < nPlusOne - 1)) {
                if (m_A.get(i).equals(m_B.get(j))) {
                    return;
                } else {
                    if (m_L[i + 1 + j * mPlusOne] >= m_L[i + (j+1) * mPlusOne]) {
                        i++;
                    } else {
                        j++;
                    }
                }
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
