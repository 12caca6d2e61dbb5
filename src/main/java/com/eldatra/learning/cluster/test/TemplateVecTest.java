/*
 * Reads each file named on the command line, tokenizes it and wraps the token list in a
 * TemplateVec tagged with the file name. It then runs NearestNeighbor with factor 1.01 for ten
 * rounds and prints the state before each. TemplateVec rejects add and divide, so only
 * distance-based operations can run; printing works because it uses only distances and names.
 */
package com.eldatra.learning.cluster.test;

import com.eldatra.common.util.javax.Files;
import com.eldatra.learning.cluster.NearestNeighbor;
import com.eldatra.learning.cluster.Sample;
import com.eldatra.learning.cluster.Vec;
import com.eldatra.learning.cluster.impl.TemplateVec;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.List;

public class TemplateVecTest {

    /**
     * Wraps a TemplateVec so that clusters print as lists of file names; each document has weight
     * 1.
     */
    static private class ClusterableDoc implements Sample {

        public ClusterableDoc(String fn, TemplateVec vec) {
            m_filename = fn;
            m_vec = vec;
        }

        public Vec getVec() {
            return m_vec;
        }

        public double getWeight() {
            return 1.0;
        }

        public String toString() {
            return m_filename;
        }

        private String m_filename;
        private TemplateVec m_vec;

    }

    static public void main(String args[]) throws Exception {
        List l = new ArrayList();
        TokenizationContext tokenizationContext = TokenizationContext.newInstance("Basic", "Basic");
        for (int i = 0; i < args.length; i++) {
            String contents = Files.contentsAsString(args[i]);
            TokenList tl = tokenizationContext.tokenize(contents);
            l.add(new ClusterableDoc(args[i], new TemplateVec(tl.toList())));
        }
        // Factor 1.01 grows the merge radius by 1% per step.
        NearestNeighbor nn = new NearestNeighbor(l, 1.01);
        for (int i = 0; i < 10; i++) {
            System.out.println(nn);
            nn.clusterMore();
        }
    }

}
