/*
 * A plane point that is both a sample and its own vector, with weight 1 and Euclidean distance.
 * Arguments are cast to Point2D, so other vector types throw ClassCastException.
 */
package com.eldatra.learning.cluster.impl;

import com.eldatra.learning.cluster.Sample;
import com.eldatra.learning.cluster.Vec;

public class Point2D implements Sample, Vec {

    public Point2D(double x, double y) {
        m_x = x;
        m_y = y;
    }

    public Vec add(Vec v) {
        return new Point2D(m_x + ((Point2D) v).m_x, m_y + ((Point2D) v).m_y);
    }

    public Vec divide(double x) {
        return new Point2D(m_x / x, m_y / x);
    }

    /**
     * From (0, 0) to (3, 4) gives dx = -3, dy = -4 and sqrt(9 + 16) = 5.
     */
    public double distance(Vec v) {
        double dx = m_x - ((Point2D) v).m_x;
        double dy = m_y - ((Point2D) v).m_y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public Vec getVec() {
        return this;
    }

    public double getWeight() {
        return 1.0;
    }

    /**
     * The coordinate getters let drawing code place a cluster center.
     */
    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }

    public String toString() {
        return "(" + Double.toString(m_x) + ", " + Double.toString(m_y) + ")";
    }

    private double m_x;
    private double m_y;

}
