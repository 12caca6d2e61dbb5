package com.eldatra.learning.cluster;

import com.eldatra.learning.core.common.Pair;
import com.eldatra.learning.core.common.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Agglomerative clustering. Every sample starts alone, and clusters within the current radius
 * merge. The radius grows by the factor each round.
 */
public class NearestNeighbor {

    public NearestNeighbor(List samples, double factor) {
        m_clusters = new ArrayList(samples.size());
        for (Iterator it = samples.iterator(); it.hasNext();) {
            Sample s = (Sample) it.next();
            Cluster c = new Cluster();
            c.add(s);
            m_clusters.add(c);
        }
        m_factor = factor;
        // Dividing by sqrt(factor) makes the first round's radius equal to separation *
        // sqrt(factor). For 2, 4, 12, 14 and factor 2, the separation is 2 and the start is 1.41.
        // The first round then uses 2.83, which joins 2 with 4 and 12 with 14. The factor must
        // exceed 1 for the radius to grow.
        m_currentRadius = minClusterSeparation() / Math.sqrt(m_factor);
    }

    /**
     * The radius carries over between calls, so each call starts from the last radius times the
     * factor. Once a single cluster is left, a call grows the radius once and returns.
     */
    public void clusterMore() {

        // Remember if you ever cluster anything, so the radius keeps growing
        // until at least one merge has happened.
        boolean updatedOnce = false;

        do {
            // A radius of 0 would stay 0 when multiplied, so it takes the current separation.
            m_currentRadius = (m_currentRadius == 0) ? minClusterSeparation()
                    : m_currentRadius * m_factor;

            // Remember if you update in the current iteration.
            boolean updated;

            do {
                updated = false;
                for (int i = 0; i < m_clusters.size() - 1; i++) {
                    Cluster x = (Cluster) m_clusters.get(i);
                    int j = i + 1;
                    while (j < m_clusters.size()) {
                        Cluster y = (Cluster) m_clusters.get(j);
                        // From here on x is the merged cluster, so later comparisons in this row
                        // use the grown cluster.
                        if (x.minDistance(y) <= m_currentRadius) {
                            x = x.union(y);
                            m_clusters.set(i, x);
                            // The next cluster has moved into slot j.
                            m_clusters.remove(j);
                            updated = true;
                            updatedOnce = true;
                            continue;
                        }
                        j++;
                    }
                }

                // Keep iterating as long as you are merging. You may have
                // merged something that allows two mergers at a higher level.
            } while (updated);

            // Keep growing the radius until something has been clustered.
        } while (!updatedOnce && m_clusters.size() > 1);
    }

    /**
     * The smallest single-linkage distance over the pairs of current clusters, or 0 when there are
     * no pairs.
     */
    public double minClusterSeparation() {
        List pairs = Util.squareNoIdentity(m_clusters);
        if (pairs.size() == 0) {
            return 0;
        } else {
            Pair pair = (Pair) Collections.min(pairs, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Pair p1 = (Pair) o1;
                    Pair p2 = (Pair) o2;
                    double d1 = ((Cluster) p1.first).minDistance((Cluster) p1.second);
                    double d2 = ((Cluster) p2.first).minDistance((Cluster) p2.second);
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
            return ((Cluster) pair.first).minDistance((Cluster) pair.second);
        }
    }

    /**
     * This is the live list, so changing it changes what the next round merges.
     */
    public List getClusters() {
        return m_clusters;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Radius: " + m_currentRadius + Util.LINE_SEPARATOR);
        // Recomputes every pairwise distance, so printing is costly on large inputs.
        sb.append("Min separation: " + minClusterSeparation() + Util.LINE_SEPARATOR);
        for (Iterator it = m_clusters.iterator(); it.hasNext();) {
            Cluster c = (Cluster) it.next();
            sb.append("Cluster: " + c + Util.LINE_SEPARATOR);
        }
        return sb.toString();
    }

    private List m_clusters; // List of Cluster
    private double m_currentRadius;
    private double m_factor;

}
