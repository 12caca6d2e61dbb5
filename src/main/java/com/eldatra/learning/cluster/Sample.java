/*
 * Something clusterable: a vector plus a weight that getCenter uses when averaging.
 */
package com.eldatra.learning.cluster;

public interface Sample {

    Vec getVec();

    double getWeight();

}
