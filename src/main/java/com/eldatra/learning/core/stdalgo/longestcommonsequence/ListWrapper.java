package com.eldatra.learning.core.stdalgo.longestcommonsequence;

import com.eldatra.learning.core.common.DefaultSubList;
import com.eldatra.learning.core.common.SubList;

import java.util.List;

/**
 * A view over a list between m_from and m_to. It is direct when from <= to and inverted (read
 * backwards) when from > to.
 */
public class ListWrapper implements SubList {

    private List m_l;

    private int m_from;

    private int m_to;

    public ListWrapper(List l) {
        // Wraps the whole list. Example: a list of 5 elements gives the direct view <0-5> with
        // size 5.
        this(l, 0, l.size());
    }

    /**
     *
     * @param l reference to existing list (not a copy!).
     */
    public ListWrapper(List l, int from, int to) {
        m_l = l;
        m_from = from;
        m_to = to;
    }

    /**
     * This methods returns the number of elements in the list (this property is
     * defined as being <em>|to - from|</em>).
     */
    @Override
    public int size() {
        return Math.abs(m_to - m_from);
    }

    /**
     * Returns the element <em>index</em> from the wrapped list.  Note
     * that this behaves differently than a regular list.  It is important to
     * recognize the index position in the list.  <p>
     *
     * If the wrapped list is a direct list (i.e. <em>from &lt;= to</em>) then this method
     * returns the element in the wrapped list at <em>from + index</em>.
     *
     * If the wrapped list is an inverted list (i.e. <em>from &gt; to</em>) then this
     * method returns the element in the wrapped list at <em>from - 1 - index</em>.
     */
    @Override
    public Object get(int index) {
        return m_l.get(translate(index));
    }

    /**
     * Maps a view index to an index in the wrapped list. In the direct case index == to is
     * accepted, so an end position such as subList(k, size()) can be translated.
     */
    private int translate(int index) {

        if (index < 0) throw new IndexOutOfBoundsException();

        if (m_from <= m_to) {
            index += m_from;
            if (index > m_to) throw new IndexOutOfBoundsException("index=" + index + " to=" + m_to);
        } else {
            index = m_from - 1 - index;
            if (index < m_to) throw new IndexOutOfBoundsException();
        }
        return index;
    }

    /**
     * This method returns a new wrapped list based on this wrapped list.  If the current wrapped
     * list is direct then the new list will be also.  If the current wrapped list in inverted
     * then the new list will be also.
     */
    @Override
    public SubList subList(int fromIndex, int toIndex) {
        // A direct view's bounds go through translate, so the new view refers to the same wrapped
        // list rather than to this view. An inverted view's bound k lies at m_from - k, one above
        // the index that translate gives its element k, so its bounds are counted down from m_from.
        if (m_from > m_to) {
            return new ListWrapper(m_l, m_from - fromIndex, m_from - toIndex);
        }
        return new ListWrapper(m_l, translate(fromIndex), translate(toIndex));
    }

    @Override
    public String toString() {
        return "<" + m_from + "-" + m_to + ">" +
            ((m_from <= m_to) ? DefaultSubList.toString(m_l, m_from, m_to-1)
            : DefaultSubList.toString(m_l, m_to, m_from -1));
    }
}
