/*
 * Command-line check of longest-common-subsequence length across several files. args[0] is a fold
 * factor and the remaining arguments are files. Each file is tokenized with the "Basic" context
 * and thinned by foldList. The running result is then replaced by its LCS with each further file
 * in turn, and only the final length is printed.
 */
package com.eldatra.learning.agent.test;

import com.eldatra.learning.core.stdalgo.longestcommonsequence.LCS;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestLCS {
    public static void main(String[] args) throws Exception {

        int fold = Integer.parseInt(args[0]);

        List l = new ArrayList();

        TokenizationContext tokenizationContext = TokenizationContext.newInstance("Basic", "Basic");
        l.addAll(foldList(tokenizationContext.tokenize(readIntoString(args[1])).toList(), fold));

        for (int i = 2; i < args.length; i++) {
            ArrayList l2 = new ArrayList();
            l2.addAll(foldList(tokenizationContext.tokenize(readIntoString(args[i])).toList(), fold));

            // The result narrows one file at a time: for files A, B and C it becomes LCS(LCS(A,
            // B), C). With a single file, the printed size is just that file's folded token count.
            l = LCS.algD(l, l2);
        }

        System.out.println("LCS=" + l.size());
    }

    /**
     * Keeps every s-th element starting at index 0. For example, s = 3 on 7 tokens keeps indices
     * 0, 3 and 6. Any s of 1 or less returns the same list object unchanged.
     */
    public static List foldList(List l, int s) {
        if (s <= 1) {
            return l;
        }
        List nl = new ArrayList();
        for (int i = 0; i < l.size(); i += s) {
            nl.add(l.get(i));
        }
        return nl;
    }

    /**
     * Lines are joined without separators; a read failure prints an error and returns "BAD READ",
     * which is then tokenized like real text.
     */
    public static String readIntoString(String fileName) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            StringBuffer buffer = new StringBuffer("");
            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            in.close();
            return buffer.toString();
        }
        catch (IOException e) {
            System.out.println("Error: Could not read the file: " + fileName);
            return "BAD READ";
        }
    }
}
