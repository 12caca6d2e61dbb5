/*
 * Command-line check of Counts: parses the XML file named by the first argument into a
 * WrapperMarkup, derives its EctMarkup with a Stalker tokenization context and computes the
 * markups. It then prints markup-only counts and all-token counts, and for each token found inside
 * markup prints the ratio of its normalised frequency in markup to its normalised frequency
 * overall.
 */
package com.eldatra.learning.stalker.stat;

import com.eldatra.learning.core.common.Util;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.markup.WrapperMarkup;

import java.io.File;
import java.util.Iterator;

import org.w3c.dom.Document;

public class Test
{
    public static void main (String[] args) throws Exception
    {
        TokenizationContext tokenizationContext =
            TokenizationContext.newInstance ("Stalker", "Stalker");

        Document doc = Nodes.parse (new File (args[0]));
        WrapperMarkup testMarkup =
            WrapperMarkup.fromXmlNode (
                doc.getFirstChild ());

        EctMarkup ectMarkup =
            testMarkup.getStalkerMarkup (tokenizationContext);

        // MarkupFilter reads each leaf's computed markup and skips leaves where it is null, so
        // this step has to precede the markup-only Counts.
        ectMarkup.computeMarkups ();
        
        Counts mc = new Counts (ectMarkup, true);
        System.out.println (mc);

        Counts ac = new Counts (ectMarkup, false);
        System.out.println (ac);

        System.out.println ("freq ratio");

        // Every token counted inside markup comes from the same page token lists that the
        // all-token Counts covers, so ac.get(t) has an entry; a ratio such as 0.05 / 0.01 = 5.0
        // means the token is five times as frequent inside markup.
        Iterator it = mc.keySet ().iterator ();
        while (it.hasNext ())
        {
            MatchableToken t = (MatchableToken) it.next ();
            System.out.println (
                Util.rpad (t.toString (), 20) +
                Util.lpad (
                    Double.toString (mc.get (t).termFrequency () /
                                     ac.get (t).termFrequency ()), 20));
        }
    }
}
