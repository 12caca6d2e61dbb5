/*
 * Clusters the points 2, 4, 12 and 14 with factor 2 and prints each state. The start radius 2 / √2
 * ≈ 1.41 doubles to 2.83 on the first call, joining {2, 4} and {12, 14}; the next call grows it
 * through 5.66 to 11.3, joining all.
 */
package com.eldatra.learning.cluster.test;

import com.eldatra.learning.cluster.NearestNeighbor;
import com.eldatra.learning.cluster.impl.Point1D;

import java.util.ArrayList;
import java.util.List;

public class NearestNeighborTest {

    static public void main(String args[]) throws Exception {
        List l = new ArrayList();
        l.add(new Point1D(2.0));
        l.add(new Point1D(4.0));
        l.add(new Point1D(12.0));
        l.add(new Point1D(14.0));
        NearestNeighbor nn = new NearestNeighbor(l, 2.0);
        for (int i = 0; i < 10; i++) {
            System.out.println(nn);
            nn.clusterMore();
        }
    }

}
