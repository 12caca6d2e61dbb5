/*
 * A real number that is both a sample and its own vector, with weight 1 and absolute difference as
 * distance. Each operation casts its argument to Point1D, so mixing vector types throws
 * ClassCastException.
 */
package com.eldatra.learning.cluster.impl;

import com.eldatra.learning.cluster.Sample;
import com.eldatra.learning.cluster.Vec;

public class Point1D implements Sample, Vec {

    public Point1D(double x) {
        m_x = x;
    }

    public Vec add(Vec v) {
        return new Point1D(m_x + ((Point1D) v).m_x);
    }

    public Vec divide(double x) {
        return new Point1D(m_x / x);
    }

    public double distance(Vec v) {
        return Math.abs(m_x - ((Point1D) v).m_x);
    }

    public Vec getVec() {
        return this;
    }

    public double getWeight() {
        return 1.0;
    }

    public String toString() {
        return Double.toString(m_x);
    }

    private double m_x;

}
