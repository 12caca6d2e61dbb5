/*
 * Holds samples in a list and derives everything else from them on demand. getCenter averages the
 * vectors by weight, and getRadius is the largest distance from that center to any element.
 * minDistance is the smallest distance over all cross pairs of two clusters, and union builds a
 * fresh cluster from both lists without changing either input. Only the Vec operations add, divide
 * and distance are used, so results follow whatever those implementations compute.
 */
package com.eldatra.learning.cluster;

import com.eldatra.learning.core.common.Pair;
import com.eldatra.learning.core.common.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A group of samples. The center is formed from the elements when it is asked for, so vector types
 * that support only distance can be clustered.
 */
public class Cluster {

    /**
     * Raw list of Sample objects; add is package-private, so only this package fills it.
     */
    private List m_elements;

    public Cluster() {
        m_elements = new ArrayList();
    }

    void add(Sample x) {
        m_elements.add(x);
    }

    /**
     * The vector sum of the elements divided by their weight sum. Needs at least one element,
     * otherwise the sum is null. Points 2 and 4 with weight 1 give 6 / 2 = 3.
     */
    public Vec getCenter() {
        Vec vecSum = null;
        double weightSum = 0;
        for (Iterator it = m_elements.iterator(); it.hasNext(); ) {
            Sample x = (Sample) it.next();
            // The first element's vector seeds the sum and each later one is added to it, so no
            // zero vector is needed.
            vecSum = (vecSum == null) ? x.getVec() : vecSum.add(x.getVec());
            weightSum += x.getWeight();
        }
        return vecSum.divide(weightSum);
    }

    /**
     * Largest distance from the center to any element: points 2 and 4 have center 3, so the radius
     * is 1. An empty cluster fails inside getCenter first.
     */
    public double getRadius() {
        final Vec center = getCenter();
        Sample x = (Sample) Collections.max(m_elements, new Comparator() {
            public int compare(Object o1, Object o2) {
                Sample x1 = (Sample) o1;
                Sample x2 = (Sample) o2;
                // The sign of the difference is returned rather than an int cast, so gaps below 1
                // are not rounded to a tie.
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
     * Adds the same Sample references from this cluster, then from x, into a new cluster; both
     * inputs keep their own lists.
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
     * Single-link distance: the closest pair across the two clusters. For {2, 4} and {12, 14} the
     * pairs give 10, 12, 8 and 10, so the result is 8.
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
        // The winning pair's distance is computed again, because the comparator does not keep it.
        return ((Sample) pair.first).getVec().distance(((Sample) pair.second).getVec());
    }

    public String toString() {
        return m_elements.toString();
    }

}
