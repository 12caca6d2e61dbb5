/*
 * Writes extracted template slots through a DataWriter and counts markup-flagged tokens in
 * template stripes. The list writer opens one "Row" tag and passes each banded list to the
 * single-list writer. That writer emits one "field.<label>" tag per band, holding the band's
 * tokens joined by single spaces, and drops markup tokens unless includeHtml is set. The counting
 * methods use the same flag, and the template total adds up the per-stripe counts over every
 * stripe index.
 */
package com.eldatra.learning.agent.template;

import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.common.DataWriter;
import com.eldatra.learning.core.common.DefaultSubList;
import com.eldatra.learning.core.template.Template;
import com.eldatra.tokenization.tokenizers.stalker.StalkerToken;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class TemplateUtil {
    /**
     * Example: with includeHtml false, a band labelled "price" holding a markup token followed by
     * "12" and "USD" is written as a "field.price" tag containing "12 USD". A band made only of
     * markup still gets its tag, with empty text.
     */
    public static void write(Template.BandedList bl, DataWriter out, boolean includeHtml)
            throws IOException {
        for (int i = 0; i < bl.size(); i++) {
            StringBuffer sb = new StringBuffer();
            BasicList l = bl.get(i);
            // Stays true until a kept token is appended, so spaces go only between kept tokens and
            // a skipped markup token leaves no leading or doubled space.
            boolean first = true;
            for (int j = 0; j < l.size(); j++) {
                // Every band element must be a StalkerToken, or the cast throws
                // ClassCastException.
                StalkerToken st = (StalkerToken) l.get(j);
                // flag 64 marks markup tokens
                if (includeHtml || !st.hasFlag(64)) {
                    if (!first) {
                        sb.append(' ');
                    }
                    first = false;
                    sb.append(st);
                }
            }
            out.openTag("field." + bl.getLabel(i));
            out.print(sb.toString());
            out.closeTag();
        }
    }

    /**
     * Every element of bls must be a Template.BandedList; an empty list still writes an empty Row
     * tag.
     */
    public static void write(List bls, DataWriter out, boolean includeHtml)
            throws IOException {
        out.openTag("Row");
        Iterator it = bls.iterator();
        while (it.hasNext()) {
            Template.BandedList bl = (Template.BandedList) it.next();
            write(bl, out, includeHtml);
        }
        out.closeTag();
    }

    public static int stripeMarkupCount(DefaultSubList l) {
        int count = 0;
        for (int i = 0; i < l.size(); i++) {
            StalkerToken token = (StalkerToken) l.get(i);
            if (token.hasFlag(64)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sums stripeMarkupCount over stripe indices 0 to t.size()-1, reading each stripe through
     * getStripe.
     */
    public static int totalStripeMarkupCount(Template t) {
        int count = 0;
        for (int i = 0; i < t.size(); i++) {
            DefaultSubList stripe = t.getStripe(i);
            count += stripeMarkupCount(stripe);
        }
        return count;
    }
}
