/*
 * Holds a list of position lists, each a list of Integer, along with the maximum position passed
 * in. At construction it finds, once, the smallest and largest position over all of the lists.
 */
package com.eldatra.learning.core.stdalgo.suffixtree;

import java.util.Iterator;
import java.util.List;

public class DefaultTokenMapModel implements TokenMapModel {

    private List m_positions;

    private int m_min;

    private int m_max;

    private int m_maxPosition;

    public DefaultTokenMapModel(List positions, int max) {
        m_positions = positions;
        m_maxPosition = max;
        findMinMax();
    }

    @Override
    public Iterator iterator() {
        // The iterator comes straight from the held list, which is not copied.
        return m_positions.iterator();
    }

    @Override
    public int maxPosition() {
        return m_maxPosition;
    }

    @Override
    public int getMin() {
        return m_min;
    }

    @Override
    public int getMax() {
        return m_max;
    }

    private void findMinMax() {

        boolean first = true;
        for (Iterator it = iterator(); it.hasNext();) {
            List positions = (List) it.next();
            for (Iterator it2 = positions.iterator(); it2.hasNext();) {
                int pos = ((Integer) it2.next()).intValue();

                if (first || pos < m_min) {
                    m_min = pos;
                }

                if (first || pos > m_max) {
                    m_max = pos;
                }
                first = false;
            }
        }

        // When every position is equal, or there are none so both stay 0, the range becomes 0 to
        // maxPosition.
        if (m_min == m_max) {
            m_min = 0;
            m_max = maxPosition();
        }
    }
}
