package com.eldatra.learning.cluster.impl;

import com.eldatra.learning.cluster.Sample;
import com.eldatra.learning.cluster.Vec;
import com.eldatra.learning.core.common.ListWrapper;
import com.eldatra.learning.core.template.Template;

import java.util.List;

/**
 * A token list compared by template alignment. Only distance is supported; add and divide throw
 * UnsupportedOperationException.
 */
public class TemplateVec implements Sample, Vec {

    public TemplateVec(List tokens) {
        m_tokens = tokens;
    }

    public Vec add(Vec v) {
        throw new UnsupportedOperationException();
    }

    public Vec divide(double x) {
        throw new UnsupportedOperationException();
    }

    public double distance(Vec v) {
        TemplateVec tv = (TemplateVec) v;
        Template template = new Template();
        template.add(new ListWrapper(m_tokens));
        template.add(new ListWrapper(tv.m_tokens));
        // One minus the mean share of each list covered by the template's stripes, so lists that
        // align fully are 0 apart. Stripes totalling 6 over lists of 10 and 12 give
        // 1 - (0.6 + 0.5) / 2 = 0.45. An empty list divides by zero in double arithmetic, giving
        // infinity or NaN.
        double coverage0 = (double) template.totalStripeLength() / (double) m_tokens.size();
        double coverage1 = (double) template.totalStripeLength() / (double) tv.m_tokens.size();
        return 1.0 - (coverage0 + coverage1) / 2.0;
    }

    public Vec getVec() {
        return this;
    }

    public double getWeight() {
        return 1.0;
    }

    private List m_tokens;

}
