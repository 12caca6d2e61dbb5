package com.eldatra.learning.core.stdalgo.suffixarray;

import java.util.List;

/**
 * Objects of this class are suffixes.  You can compare one to another.  A suffix is
 * a list and an index into that list.  It pretends to be a list that starts at the
 * index and continues to the end of the list.
 *
 */
public class Suffix implements Comparable {

    private List m_tokens;

    private int m_index;

    /**
     * The list is kept by reference, so changing it later changes this suffix's length, tokens and
     * ordering.
     */
    public Suffix(List tokens, int index) {
        m_tokens = tokens;
        m_index = index;
    }

    /**
     * Returns token in this suffix at index.  Index 0 is the
     * first token in this suffix.  This is the original token
     * in the token list (not the ranking of the token).
     */
    public Comparable getToken(int index) {
        // The index is relative to the suffix start. Tokens must be Comparable, or the cast throws
        // ClassCastException.
        return (Comparable) m_tokens.get(index + m_index);
    }

    /**
     * Returns the length of this suffix.
     */
    public int getLength() {
        return m_tokens.size()  - m_index;
    }

    /**
     * Returns the index of this suffix.
     */
    public int getIndex() {
        return m_index;
    }

    /**
     * Order two suffixes.  Compare the tokens they represent one by one.
     * If one is a shorter version of the other then the shorter one
     * is ordered first.
     *
     * @return a positive number if this follows rightSuffix.
     *
     */
    @Override
    public int compareTo(Object rightSuffix) {

        int len1 = getLength();
        int len2 = ((Suffix) rightSuffix).getLength();

        int n = Math.min(len1, len2);

        for (int i = 0; i < n; i++) {
            Comparable s1 = getToken(i);
            Comparable s2 = ((Suffix) rightSuffix).getToken(i);
            int result = s1.compareTo(s2);
            if (result != 0) return result;
        }
        // With an equal common prefix, the shorter suffix sorts first. Example: [a b] against [a b
        // c] gives -1.
        return len1 - len2;
    }

    /**
     * This does a compareTo using prefixes (of length depth) from the
     * two suffixes.  The prefixes are treated just like suffixes.
     */
    public int prefixCompareTo(Object rightSuffix, int depth) {

        // Both sides are cut to at most depth tokens. Example: with depth 2, [a b c] and [a b]
        // compare equal (0).
        int len1 = Math.min(getLength(), depth);
        int len2 = Math.min(((Suffix) rightSuffix).getLength(), depth);

        int n = Math.min(len1, len2);

        for (int i = 0; i < n; i++) {
            Comparable s1 = getToken(i);
            Comparable s2 = ((Suffix) rightSuffix).getToken(i);
            int result = s1.compareTo(s2);
            if (result != 0) return result;
        }
        return len1 - len2;
    }

    @Override
    public String toString() {
        // Shows at most 10 tokens.
        return stringify(10);
    }

    public String stringify() {
        return stringify(-1);
    }

    public String stringify(int depth) {

        if (depth < 0) {
            // A negative depth means the whole suffix.
            depth = m_tokens.size() - m_index;
        }

        StringBuffer result = new StringBuffer("[");

        for (int i = m_index; i < Math.min(m_index + depth, m_tokens.size()); i++) {
            result = result.append(m_tokens.get(i)).append(" ");
        }
        // "..." marks tokens that remain beyond depth.
        if (m_tokens.size() > m_index + depth) {
            return result.append("...]").toString();
        } else {
            return result.append("]").toString();
        }
    }
}
