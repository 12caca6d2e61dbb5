/*
 * Builds per-token statistics over every page markup of an EctMarkup. The constructor walks the
 * pages, counts token occurrences on each page into a per-page MapToInt, then folds those counts
 * into a shared map of TokenStat objects keyed by token. With markupOnly set, only tokens inside
 * the computed markup ranges of leaf markup tree nodes are counted, through a MarkupFilter handed
 * to listNodes; otherwise every token in the page's token list is counted. Each page adds its
 * occurrences to termFrequency, one to docFrequency for each distinct token it holds, and its
 * token count to a running total that normalises term frequency.
 */
package com.eldatra.learning.stalker.stat;

import com.eldatra.learning.core.common.MapToInt;
import com.eldatra.learning.core.common.Util;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.learning.stalker.markup.Markup;
import com.eldatra.learning.stalker.markup.MarkupTreeNode;
import com.eldatra.learning.stalker.markup.MarkupTreeNodeFilter;
import com.eldatra.learning.stalker.markup.PageMarkup;
import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenList;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Get counts for an EctMarkup object, including statistics for
 * number of documents which contain a token (docFrequency), and a term frequency
 * (frequency of tokens in the total document)
 */
public class Counts
{
    /**
     * Maps each counted token to its TokenStat; entries are created only in addTokenList, so only
     * tokens seen on some page appear here.
     */
    private HashMap m_counts = new HashMap ();
    /**
     * Sum of counted tokens over all pages, used as the denominator in TokenStat.termFrequency().
     */
    private int m_total = 0;
    /**
     * Incremented once per page processed by addTokenList.
     */
    private int m_docCount = 0;

    /**
     * Must be set before getCounts runs, which is why the constructor assigns it first.
     */
    private boolean m_markupOnly;
    
    public Counts (EctMarkup markup, boolean markupOnly)
    {
        m_markupOnly = markupOnly;
        getCounts (markup);
    }

    public Set keySet ()
    {
        return m_counts.keySet ();
    }

    /**
     * Looks up without creating, so a token never counted yields null rather than an empty stat.
     */
    public TokenStat get (MatchableToken tkn)
    {
        return getTokenStat (tkn, false);
    }

    public String toString ()
    {
        StringBuffer sb = new StringBuffer ();
        sb.append ("Counts:" + Util.LINE_SEPARATOR);

        Iterator it = m_counts.keySet ().iterator ();
        while (it.hasNext ())
        {
            MatchableToken tkn = (MatchableToken) it.next ();
            sb.append (Util.rpad (tkn.toString (), 20));
            sb.append (m_counts.get (tkn));
            sb.append (Util.LINE_SEPARATOR);
        }
        
        return sb.toString ();
    }

    private void getCounts (EctMarkup markup)
    {
        Iterator it = markup.getPageMarkups ().iterator ();
        while (it.hasNext ())
        {
            PageMarkup pageMarkup = (PageMarkup) it.next ();
            addTokenList (pageMarkup);
        }
    }

    private void addTokenList (PageMarkup pm)
    {
        // Fresh for each page so docFrequency rises by one per distinct token per page: a page
        // holding token "a" three times adds 3 to its termFrequency but only 1 to its
        // docFrequency.
        MapToInt counts = new MapToInt (HashMap.class, 0);
        int total;
        
        if (m_markupOnly)
        {
            MarkupFilter mf =
                new MarkupFilter (pm.getTokens (), counts);
            // The filter fills counts and its total as a side effect while the page's nodes are
            // listed, so total is read only after listNodes returns.
            pm.listNodes (mf, null);
            total = mf.total;
        }
        else
        {
            total = tokenListCounts (pm.getTokens (), counts);
        }
        
        Iterator it = counts.keySet ().iterator ();
        while (it.hasNext ())
        {
            MatchableToken tkn = (MatchableToken) it.next ();
            TokenStat stat = getTokenStat (tkn, true);
            stat.termFrequency += counts.get (tkn);
            stat.docFrequency++;
        }
        
        m_total += total;
        m_docCount++;
    }

    /**
     * Counts every token of the list once, so the returned total equals l.size().
     */
    private static int tokenListCounts (TokenList l, MapToInt counts)
    {
        int total = 0;
        for (int i = 0; i < l.size (); i++)
        {
            MatchableToken stalkerToken = (MatchableToken) l.getToken (i);
            counts.inc (stalkerToken);
            total++;
        }
        
        return total;
    }

    /**
     * Shared lookup: get() passes create=false, addTokenList passes true to add a zeroed TokenStat
     * on first sight.
     */
    private TokenStat getTokenStat (MatchableToken tkn, boolean create)
    {
        TokenStat stat = (TokenStat) m_counts.get (tkn);
        if (stat == null && create)
        {
            stat = new TokenStat ();
            m_counts.put (tkn, stat);
        }
        return stat;
    }

    private static class MarkupFilter implements MarkupTreeNodeFilter
    {
        private MapToInt counts;
        private TokenList tokens;
        public int total;

        MarkupFilter (TokenList tokens, MapToInt counts)
        {
            this.counts = counts;
            this.tokens = tokens;
            this.total = 0;
        }
        
        /**
         * Only leaf nodes with a computed markup contribute; the range is inclusive, so begin 4
         * and end 6 counts three tokens. Returns false for every node.
         */
        public boolean accept (MarkupTreeNode node)
        {
            if (! node.hasChildren ())
            {
                Markup curMarkup = node.getComputedMarkup ();
                if (curMarkup != null)
                {
                    for (int i = curMarkup.begin; i <= curMarkup.end; i++)
                    {
                        MatchableToken stalkerToken =
                            (MatchableToken) tokens.getToken (i);
                        counts.inc (stalkerToken);
                        total++;
                    }
                }
            }
            
            return false;
        }
    }

    /**
     * Non-static so termFrequency() can read the enclosing instance's m_total.
     */
    public class TokenStat
    {
        int termFrequency;
        int docFrequency;

        public String toString ()
        {
            // Prints docFrequency padded to 3, the raw occurrence count padded to 8, and the
            // normalised frequency with six decimals padded to 20.
            DecimalFormat df = new DecimalFormat ("0.000000");
            return
                Util.lpad (Integer.toString (docFrequency), 3) +
                Util.lpad (Integer.toString (termFrequency), 8) +
                Util.lpad (df.format (termFrequency ()), 20);
        }

        public double termFrequency ()
        {
            // For example 5 occurrences out of an m_total of 200 gives 0.025; when nothing was
            // counted it returns 0 instead of dividing by zero.
            return m_total > 0 ? (double) termFrequency / (double) m_total : 0;
        }
    }
}
