/*
 * Reads each file named on the command line, tokenizes its text and turns the token list into a
 * word-count DocVec tagged with the file name. It then runs NearestNeighbor with factor 1.01 for
 * ten rounds, printing the radius, separation and clusters before each round.
 */
package com.eldatra.learning.cluster.test;

import com.eldatra.common.util.javax.Files;
import com.eldatra.learning.cluster.NearestNeighbor;
import com.eldatra.learning.cluster.Sample;
import com.eldatra.learning.cluster.Vec;
import com.eldatra.learning.cluster.impl.DocVec;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.List;

public class DocVecTest {

    /**
     * Wraps a DocVec so that clusters print as lists of file names; each document has weight 1.
     */
    static private class ClusterableDoc implements Sample {

        public ClusterableDoc(String fn, DocVec vec) {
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
        private DocVec m_vec;

    }

    static public void main(String args[]) throws Exception {
        List l = new ArrayList();
        TokenizationContext tokenizationContext = TokenizationContext.newInstance("Basic", "Basic");
        for (int i = 0; i < args.length; i++) {
            String contents = Files.contentsAsString(args[i]);
            TokenList tl = tokenizationContext.tokenize(contents);
            l.add(new ClusterableDoc(args[i], new DocVec(tl.toList())));
        }
        // Factor 1.01 grows the radius by 1% per step, so documents join in small increments.
        NearestNeighbor nn = new NearestNeighbor(l, 1.01);
        // The state is printed before each call, so the first output shows one cluster per file
        // and the tenth round's result is not printed.
        for (int i = 0; i < 10; i++) {
            System.out.println(nn);
            nn.clusterMore();
        }
    }

}
