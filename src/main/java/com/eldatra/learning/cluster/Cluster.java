package com.eldatra.learning.cluster;

import com.eldatra.learning.core.common.Pair;
import com.eldatra.learning.core.common.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A group of samples with a running vector sum and weight sum, so the center costs one division
 * instead of a pass over the elements.
 */
public class Cluster {

    private List m_elements;
    private Vec m_vecSum;
    private double m_weightSum;

    public Cluster() {
        m_elements = new ArrayList();
    }

    /**
     * The first sample's vector becomes the sum itself. Later adds replace the sum with the result
     * of Vec.add, which for the shown vector types is a new object.
     */
    void add(Sample x) {
        if (m_vecSum == null) {
            m_vecSum = x.getVec();
            m_weightSum = x.getWeight();
        } else {
            m_vecSum = m_vecSum.add(x.getVec());
            m_weightSum += x.getWeight();
        }
        m_elements.add(x);
    }

    /**
     * Needs at least one element, otherwise the sum is null. Points 2 and 4 with weight 1 give 6 /
     * 2 = 3.
     */
    public Vec getCenter() {
        return m_vecSum.divide(m_weightSum);
    }

    public double getRadius() {
        final Vec center = getCenter();
        // The sign of the difference is compared instead of casting it to int. A cast would turn
        // 0.3 into 0 and call unequal distances equal.
        Sample x = (Sample) Collections.max(m_elements, new Comparator() {
            public int compare(Object o1, Object o2) {
                Sample x1 = (Sample) o1;
                Sample x2 = (Sample) o2;
                double d = x1.getVec().distance(center) - x2.getVec().distance(center);
                if (d < 0) {
                    return -1;
                } else if (d > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return x.getVec().distance(center);
    }

    /**
     * Builds a fresh cluster, so neither operand changes.
     */
    public Cluster union(Cluster x) {
        Cluster u = new Cluster();

        for (Iterator it = m_elements.iterator(); it.hasNext(); ) {
            Sample s = (Sample) it.next();
            u.add(s);
        }

        for (Iterator it = x.m_elements.iterator(); it.hasNext(); ) {
            Sample s = (Sample) it.next();
            u.add(s);
        }

        return u;
    }

    /**
     * Single-linkage distance: the smallest sample-to-sample distance between the two clusters.
     * Every comparison recomputes two distances.
     */
    public double minDistance(Cluster x) {
        List pairs = Util.crossProduct(m_elements, x.m_elements);
        Pair pair = (Pair) Collections.min(pairs, new Comparator() {
            public int compare(Object o1, Object o2) {
                Pair p1 = (Pair) o1;
                Pair p2 = (Pair) o2;
                double d1 = ((Sample) p1.first).getVec().distance(((Sample) p1.second).getVec());
                double d2 = ((Sample) p2.first).getVec().distance(((Sample) p2.second).getVec());
                double d = d1 - d2;
                if (d < 0) {
                    return -1;
                } else if (d > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return ((Sample) pair.first).getVec().distance(((Sample) pair.second).getVec());
    }

    public String toString() {
        return m_elements.toString();
    }

}
