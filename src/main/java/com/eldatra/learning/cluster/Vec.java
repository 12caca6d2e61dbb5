/*
 * Operations a cluster needs: add and divide for centers, distance for the rest.
 */
package com.eldatra.learning.cluster;

public interface Vec {

    Vec add(Vec v);

    Vec divide(double x);

    double distance(Vec v);

}
