/*
 * Keeps every suffix of one or more token lists in one sorted array, so all suffixes that begin
 * with a given token sequence sit next to each other. addTokens appends a Suffix for each position
 * of each new list and re-sorts the whole array. The searches then find the range of matches with
 * two binary searches, one per boundary. Suffixes keep references to the given lists rather than
 * copies of the tokens.
 */
package com.eldatra.learning.core.stdalgo.suffixarray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuffixArray {

    private Suffix[] m_array;

    public static final int LEFT = -1;

    public static final int RIGHT = +1;

    public SuffixArray(List tokens) {
        this();
        addTokens(tokens);
    }

    public SuffixArray(ArrayList[] tokenSets) {
        this();
        for (int i = 0; i < tokenSets.length; i++) {
            addTokens(tokenSets[i]);
        }
    }

    public SuffixArray() {

        m_array = new Suffix[0];
    }

    public void addTokens(List tokens) {
        List[] tokenSet = new List[1];
        tokenSet[0] = tokens;
        addTokens(tokenSet);
    }

    public void addTokens(List[] tokenSets) {

        int len = 0;
        for (int i = 0; i < tokenSets.length; i++) {
            len += tokenSets[i].size();
        }

        Suffix[] tempArray = new Suffix[m_array.length + len];
        System.arraycopy(m_array, 0, tempArray, 0,m_array.length);

        int fillPointer = m_array.length;
        m_array = tempArray;
        for (int i = 0; i < tokenSets.length; i++) {
            for (int j = 0; j < tokenSets[i].size(); j++) {
                m_array[fillPointer] = new Suffix(tokenSets[i], j);
                fillPointer++;
            }
        }

        // Sorting uses Suffix.compareTo, so the tokens of all lists must be Comparable with each
        // other.
        Arrays.sort(m_array);
    }

    public int size() {
        return m_array.length;
    }

    public int occurrenceCount(ArrayList searchTokens) {
        int leftIndex = searchIndex(searchTokens, LEFT);
        int rightIndex = searchIndex(searchTokens, RIGHT);
        // The two boundaries are the ends of a half-open range, so their difference is the number
        // of matching suffixes.
        return rightIndex - leftIndex;
    }

    public ArrayList search(List searchTokens) {
        ArrayList result = new ArrayList();
        int leftIndex = searchIndex(searchTokens, LEFT);
        int rightIndex = searchIndex(searchTokens, RIGHT);
        for (int i = leftIndex; i < rightIndex; i++) {
            result.add(m_array[i]);
        }

        return result;
    }

    /**
     * Returns the first index whose prefix, cut to the search length, compares at least equal
     * (LEFT) or strictly greater (RIGHT) than the search tokens. At least one suffix must be
     * present, since m_array[0] is read first. Example: for tokens [a, b, a] the sorted suffixes
     * are [a], [a, b, a], [b, a], and searching [a] gives LEFT 0 and RIGHT 2.
     */
    public int searchIndex(List searchTokens, int boundary) {

        int len = searchTokens.size();
        Suffix searchSuffix = new Suffix(searchTokens, 0);

        int first = m_array[0].prefixCompareTo(searchSuffix, len);
        // These early returns settle the answers at either end of the array and set up the loop
        // invariant.
        if (boundary == LEFT ? first >= 0 : first > 0) return 0;
        int last = m_array[m_array.length - 1].prefixCompareTo(searchSuffix, len);
        if (boundary == LEFT ? last < 0 : last <= 0) return m_array.length;

        int leftIndex = 0;
        int rightIndex = m_array.length - 1;

        // Invariant: the entry at leftIndex fails the test and the one at rightIndex passes, so
        // once they are adjacent, rightIndex is the first passing index. In the example with
        // RIGHT, mid 1 compares equal on one token, leftIndex becomes 1, and 2 is returned.
        while (rightIndex - leftIndex > 1) {
            int midIndex = (rightIndex + leftIndex) / 2;
            boolean test;
            if (boundary == LEFT) {
               test = m_array[midIndex].prefixCompareTo(searchSuffix, len) >= 0;
            } else {
               test = m_array[midIndex].prefixCompareTo(searchSuffix, len) > 0;
            }

            if (test) {
                rightIndex = midIndex;
            } else {
                leftIndex = midIndex;
            }
        }

        return rightIndex;
    }

   public String stringify() {
      return stringify(0, m_array.length, -1);
   }

    /**
     * Suffixes are joined with no separator between them, and depth -1 prints each one in full.
     */
    public String stringify(int leftIndex, int rightIndex, int depth) {

        StringBuffer result = new StringBuffer("");
        for (int i = leftIndex; i < rightIndex; i++) {
            result = result.append(m_array[i].stringify(depth));
        }
        return result.toString();
    }
}
