package com.eldatra.learning.cluster.impl;

import com.eldatra.learning.cluster.Sample;
import com.eldatra.learning.cluster.Vec;
import com.eldatra.learning.core.common.MapToInt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A word-count vector that is its own sample, with weight 1.
 */
public class DocVec implements Vec, Sample {

    /**
     * Counts each word, so ["a", "b", "a"] gives a:2, b:1.
     */
    public DocVec(List words) {
        m_map = new MapToInt(HashMap.class, 0);
        for (Iterator it = words.iterator(); it.hasNext();) {
            Object obj = it.next();
            m_map.put(obj, m_map.get(obj) + 1);
        }
    }

    /**
     * The sum is built in a new DocVec. Words found only in v join the sum.
     */
    public Vec add(Vec v) {
        DocVec dv = (DocVec) v;
        DocVec sum = new DocVec(this);
        for (Iterator it = dv.m_map.keySet().iterator(); it.hasNext();) {
            Object obj = it.next();
            sum.m_map.put(obj, sum.m_map.get(obj) + dv.m_map.get(obj));
        }
        return sum;
    }

    public Vec divide(double x) {
        DocVec quotient = new DocVec(this);
        for (Iterator it = quotient.m_map.keySet().iterator(); it.hasNext();) {
            Object obj = it.next();
            quotient.m_map.put(obj, (int) (quotient.m_map.get(obj) / x));
        }
        return quotient;
    }

    public double distance(Vec v) {
        DocVec dv = (DocVec) v;

        // The dot-product, with zero terms where a word is in dv but not in this.
        double dotProd = 0.0;
        for (Iterator it = dv.m_map.keySet().iterator(); it.hasNext();) {
            Object obj = it.next();
            dotProd += m_map.get(obj) * dv.m_map.get(obj);
        }

        // The product of the lengths.
        double l0 = getLength();
        double l1 = dv.getLength();
        // If either vector has no words, the product is 0, and the cosine is taken as 0.0
        // instead of dividing by zero.
        double lprod = (l0 * l1);

        // Return one minus the normalized dot product, the cosine of the angle between the two
        // vectors, so the distance grows from 0 for the same word mix to 1 for no shared word.
        // Rounding can put the cosine of equal vectors just above 1, so the result is kept at 0
        // or more.
        return Math.max(0.0, 1.0 - ((lprod > 0.0) ? (dotProd / lprod) : 0.0));
    }

    public Vec getVec() {
        return this;
    }

    public double getWeight() {
        return 1.0;
    }

    /**
     * The Euclidean length of the counts: a:2, b:1 gives sqrt(5).
     */
    public double getLength() {
        double sumSquared = 0.0;
        for (Iterator it = m_map.keySet().iterator(); it.hasNext();) {
            Object obj = it.next();
            int c = m_map.get(obj);
            sumSquared += c * c;
        }
        return Math.sqrt(sumSquared);
    }

    private DocVec(DocVec t) {
        m_map = new MapToInt(t.m_map);
    }

    private MapToInt m_map;

}
