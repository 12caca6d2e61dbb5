/*
 * Learns a token-sequence template from example documents and uses it to split other documents
 * into fixed parts and variable slots. Each call to add counts the document and merges its tokens
 * into a shared suffix tree. From the second document on, add rebuilds the template as the longest
 * common subsequence of suffix-tree segments taken from the old template and the new document.
 * TemplateRep holds the template as ordered stripes of literal tokens, each with a landmark range
 * found through the suffix tree. Matching walks the stripes over a document and records the gaps
 * between them as labelled bands in a BandedList.
 */
package com.eldatra.learning.core.template;

import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.common.DataWriter;
import com.eldatra.learning.core.common.DefaultSubList;
import com.eldatra.learning.core.common.ListWrapper;
import com.eldatra.learning.core.common.Range;
import com.eldatra.learning.core.common.Util;
import com.eldatra.learning.core.stdalgo.longestcommonsequence.LCS;
import com.eldatra.learning.core.stdalgo.suffixtree.SuffixTree;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Template {
    
    public Template() {
        
    }
    
    /**
     * Builds a new TemplateRep and SuffixTree from the source's and copies both counters; the
     * source's m_templateRep is dereferenced, so the source needs at least one added document.
     */
    public Template(Template t) {
        this.m_templateRep = new TemplateRep(t.m_templateRep);
        this.m_commonTree = new SuffixTree(t.m_commonTree);
        this.m_documentCount = t.m_documentCount;
        this.m_documentTokenCount = t.m_documentTokenCount;
    }
    
    /**
     * The counters are updated before anything else, so even an empty document counts toward
     * coverage.
     */
    public void add(BasicList l) {
        m_documentCount++;
        m_documentTokenCount += l.size();
        
        // The first document seeds the suffix tree and becomes the whole template: one stripe
        // spanning all of its tokens.
        if (m_templateRep == null) {
            m_commonTree = new SuffixTree(l.toList());
            m_templateRep = new TemplateRep();
            // An empty first document leaves a template with zero stripes; rightUniqueSubstring
            // would throw on an empty list because its loop never runs.
            if (l.size() > 0) {
                m_templateRep.add(l, 0, l.size(), rightUniqueSubstring(l));
            }
        }
        else {
            // For later documents, the merged tree cuts both the current template tokens (EOStripe
            // markers included) and the new document into segments. LCS.algD keeps the segments
            // common to both, in order, and each surviving segment becomes one stripe of the
            // replacement template.
            m_commonTree.merge(l.toList());
            List templateElems = m_templateRep.elems();
            List slottedTemplateElems =
                m_commonTree.longestCommonPrefixSequences(templateElems);
            List slottedList =
                m_commonTree.longestCommonPrefixSequences(l.toList());
            List newTemplateElems =
                LCS.algD(slottedTemplateElems, slottedList);
            TemplateRep newTemplateRep = new TemplateRep();
            for (int i = 0; i < newTemplateElems.size(); i++) {
                DefaultSubList seq = (DefaultSubList) newTemplateElems.get(i);
                // The landmark range is computed on the segment alone and then moved by seq.left,
                // so it refers to positions in seq.list, the coordinates TemplateRep.add expects
                // for its first and last arguments.
                Range r = rightUniqueSubstring(new ListWrapper(seq.toList()));
                r.move(seq.left);
                // seq.right is inclusive, hence the +1 to form the exclusive end passed as last.
                newTemplateRep.add(new ListWrapper(seq.list),
                                   seq.left,
                                   seq.right + 1,
                                   r
                    );
            }
            m_templateRep = newTemplateRep;
        }
    }

    public int size() {
        return (m_templateRep == null ? 0 : m_templateRep.size());
    }

    /**
     * Returns null before the first add; afterwards it returns stripe i's tokens as a view over
     * the flat template list.
     */
    public DefaultSubList getStripe(int i) {
        return (m_templateRep == null ? null : m_templateRep.getStripe(i));
    }

    /**
     * Uses fail-fast matching, so a document that lacks any stripe yields null rather than a
     * partial band list.
     */
    public BandedList getSlots(BasicList l) {
        MatchInfo mi = apply(l, true);
        return (mi.matched() ? mi.getBandedList() : null);
    }
    
    /**
     * Unlike getSlots, this places each stripe at its last possible occurrence, scanning from the
     * right.
     */
    public BandedList getSlotsRightmost(BasicList l) {
        return m_templateRep.getSlotsRightmost(l);
    }

    public MatchInfo apply(BasicList l, boolean failFast) {
        return m_templateRep.apply(l, failFast);
    }

    /**
     * Scans start positions from the last index downward. It stops at the first i where the tree's
     * longestCommonPrefix for l at i equals l.size(), and pairs i with the
     * shortestUniqueCommonPrefix the tree reports there. If no position qualifies, including when
     * l is empty, it throws Error.
     */
    private Range rightUniqueSubstring(BasicList l) {
        for (int i = l.size() - 1; i >= 0; i--) {
            int j = m_commonTree.longestCommonPrefix(l.toList(), i);
            if (j == l.size()) {
                int i1 = m_commonTree.shortestUniqueCommonPrefix(l.toList(), i);
                return new Range(i, i1);
            }
        }
        throw new Error("Not unique?");
    }
    
    public  TemplateLandmark getTemplateLandmark(int i) {
        return m_templateRep.getTemplateLandmark(i);
    }
    /**
     * 
     * @return sum of lengths of all stripes.
     */
    public int totalStripeLength() {
        return (m_templateRep == null ? 0 : m_templateRep.totalStripeLength());
    }
    
    /**
     * Assuming a "one document can be slotted only in one way" semantics:
     * @return fraction of all tokens matched in template-matched docs.
     */
    public double coverage() {
        // Matched tokens are taken as stripe length times document count. For example, 6 stripe
        // tokens over 3 documents holding 30 tokens in all gives 6*3/30 = 0.6. With no tokens
        // seen, the result is 1.0.
        if (m_documentTokenCount > 0) {
            int sl = totalStripeLength();
            return (double) sl * m_documentCount / m_documentTokenCount;
        }
        return 1.0;
    }
    
    
    public String toString() {
        return m_templateRep + "";
    }

    
    /**
     * Result of matching one document: a success flag, the bands found so far, and
     * newline-separated failure messages that are created on first use.
     */
    public static class MatchInfo {
        public MatchInfo(BasicList l) {
            m_bl = new BandedList(l);
        }
        
        public boolean matched() {
            return m_matched; 
        }
        public void setMatched(boolean val) {
            m_matched = val; 
        }
        
        public BandedList getBandedList() {
            return m_bl;
        }
        
        public void addMessage(String msg) {
            if (m_messages == null) {
               m_messages = new StringBuffer();  
            }
            m_messages.append(msg);
            m_messages.append(Util.LINE_SEPARATOR);
        }
        
        public String getMessages() {
            return (m_messages == null) ? "" : m_messages.toString();
        }
        
        /**
         * Starts true, and apply only ever clears it, so a single failed stripe marks the whole
         * match as failed.
         */
        private boolean m_matched = true;
        private BandedList m_bl;
        private StringBuffer m_messages;
    }

    /**
     * Half-open [left, right) index ranges over a base list, kept in ascending order without
     * overlap, each with a string label. Every add and addFirst checks bounds and ordering and
     * throws IllegalArgumentException on a violation. Bands may touch, because only overlap is
     * rejected.
     */
    public static class BandedList {
        public BandedList(BasicList l) {
            m_list   = l;
            m_bands  = new ArrayList();
        }
        
        public void addFirst(int left, int right) {
            if (left < 0 || right < left || right > m_list.size()) {
                throw new IllegalArgumentException();
            }   
            
            if (m_bands.size() > 0 && ((Band) m_bands.get(0)).left <
                right) {
                throw new IllegalArgumentException();
            }

            // The label is the negated band count before insertion. On an empty list the first
            // prepended band is "0", then "-1", then "-2", so labels fall as bands extend
            // leftward.
            m_bands.add(0, new Band(Integer.toString(-m_bands.size()), left, right));
        }
        
        public void add(int left, int right) {
            // The default label is the band's position at insertion: "0", "1", and so on.
            add(Integer.toString(m_bands.size()), left, right);
        }
        
        public void add(String label, int left, int right) {
            if (left < 0 || right < left || right > m_list.size()) {
                throw new IllegalArgumentException("left="+left + " right="+right + " size()="+m_list.size());
            }
            
            if (m_bands.size() > 0 && ((Band) m_bands.get(m_bands.size() - 1)).right >
                left) {
                throw new IllegalArgumentException();
            }
            
            m_bands.add(new Band(label, left, right));
        }

        
        /**
         * The sub-document's start and end offsets are converted to m_list indexes through
         * toAncestorIndex.
         */
        public void add(BasicList subdoc) {
            add(subdoc.toAncestorIndex(m_list, 0), 
                subdoc.toAncestorIndex(m_list, subdoc.size()));
        }
        
        public BasicList get(int i) {
            if (i < 0 || i >= m_bands.size()) {
                throw new IndexOutOfBoundsException();
            }
            
            Band band = (Band) m_bands.get(i);
            return m_list.subList(band.left, band.right);
        }
        
        public String getLabel(int i) {
            if (i < 0 || i >= m_bands.size()) {
                throw new IndexOutOfBoundsException();
            }
            
            Band band = (Band) m_bands.get(i);
            return band.label;
        }
        
        public Band getBand(int i) {
            return (Band) m_bands.get(i);
        }
        
        public int size() {
            return m_bands.size();
        }
        
        public int totalBandLength() {
            int l = 0;
            for (int i = 0; i < size(); i++) {
                Band b = getBand(i);
                l += b.right - b.left;
            }
            
            return l;
        }
        
        /**
         * Finds the first band that ends after i. inBand is true if i lies inside that band;
         * otherwise it is false and index names the preceding band, or -1 for a gap before the
         * first band. E.g. with bands [0,3) and [5,8), i=4 gives (false, 0) and i=6 gives (true,
         * 1). i=9 in a list of 10 passes every band and throws Error.
         */
        public PositionInfo getPositionInfo(int i) {
            if (i < 0 || i >= m_list.size()) {
                throw new IllegalArgumentException();
            }
            
            for (int bandIndex = 0; bandIndex < m_bands.size(); bandIndex++) {
                Band band = (Band) m_bands.get(bandIndex);
                if (band.right > i) {
                    if (band.left <= i) {
                        return new PositionInfo(true, bandIndex);
                    }
                    else {
                        return new PositionInfo(false, bandIndex - 1);
                    }
                }
            }
            
            throw new Error("bad bands:" + Util.LINE_SEPARATOR + this);
        }
         
        public String toString() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < m_bands.size(); i++) {
                Band band = (Band) m_bands.get(i);
                sb.append(band.label);
                sb.append(". ");
                sb.append(get(i).toString());
                sb.append(Util.LINE_SEPARATOR);
            }
            return sb.toString();
        }
        
        public void write(DataWriter out) throws IOException {
            write(out, true);
        }
            
        /**
         * Each band's label becomes its tag name; the outer Slots tag is written only when tagged
         * is true.
         */
        public void write(DataWriter out, boolean tagged) throws IOException {
           
            if (tagged) {
                out.openTag("Slots");        
            }
            for(int i = 0; i < m_bands.size(); i++) {
                Band band = getBand(i);
                out.openTag(band.label);
                out.print(get(i).toString());
                out.closeTag();
            }
            if (tagged) {
                out.closeTag();        
            }
        }
        
        
        

        private BasicList m_list;
        private ArrayList m_bands;
        
        public static class PositionInfo {
            public boolean inBand;
            public int     index;
            
            public PositionInfo(boolean inBand, int index) {
                this.inBand = inBand;
                this.index = index;
            }
        }
        
        public static class Band {
            public Band(String label, int left, int right) {
                this.label = label; 
                this.left = left ; 
                this.right = right;
            }
            
            public String label;
            public int left;
            public int right;
        }
    }
    
    public static class TemplateLandmark {
        public TemplateLandmark(DefaultSubList tokens,
                                int rightOffset) {
            this.tokens = tokens;
            this.rightOffset = rightOffset;
        }
        
        public String toString() {
            return tokens.toString();
        }
            
        public DefaultSubList tokens;
        public int rightOffset; 
    }

    /**
     * Stores the template as one flat token list, m_elems, in which each stripe's tokens are
     * followed by an EOStripe marker. It also keeps one Stripe per span, giving that span's [left,
     * right) range in m_elems and its landmark range.
     */
    private static class TemplateRep {
        public TemplateRep() {
            m_elems = new ArrayList();
            m_stripes = new ArrayList();
        }
    
    
        /**
         * The lists are new, but the Stripe objects are shared with the source.
         */
        public TemplateRep(TemplateRep t) {
            this.m_elems   = new ArrayList(t.m_elems);
            this.m_stripes = new ArrayList(t.m_stripes);    
        }
        
        /**
         * first and last select a half-open range of l's tokens, and rightUniqueSubstring must be
         * given in l's coordinates.
         */
        public void add(BasicList l, 
                        int first, 
                        int last,
                        Range rightUniqueSubstring) {
            int left = m_elems.size();
            m_elems.addAll(l.subList(first, last).toList());
    
            // left - first is the distance from a token's index in l to its index in m_elems. E.g.
            // with 5 elements already present and first = 2, l[3] lands at m_elems[6], so the
            // range is moved by 3.
            rightUniqueSubstring.move(left - first);
            
            Stripe stripe = 
                new Stripe(left, m_elems.size(), 
                           m_stripes.size(),
                           rightUniqueSubstring);
            // The marker sits at the stripe's exclusive end, outside every Stripe range, so
            // matches never compares it. EOStripe does not override equals, so each marker equals
            // only itself.
            m_elems.add(stripe.getEOStripe());
            m_stripes.add(stripe);
            
        }
        
    
        public List elems() {
            return m_elems;
        }
    
        /**
         * Greedy left-to-right scan: each stripe is matched at its earliest occurrence at or after
         * pos, the tokens between pos and that occurrence become a band, and pos moves past the
         * stripe. E.g. stripes [A B] and [C] on x A B y C z give bands [0,1), [3,4) and [5,6): n
         * matched stripes give n+1 bands.
         */
        public MatchInfo apply(BasicList l, boolean failFast) {  
            MatchInfo mi = new MatchInfo(l);
        
            int pos = 0;
            int stripeIndex = 0;
            Iterator it = m_stripes.iterator();
            while(it.hasNext()) {
            
                Stripe stripe = (Stripe) it.next();
                        
                int newPos = indexOf(l, pos, stripe);
                if (newPos < 0) {
                    // On a miss pos stays where it was, so without failFast the next stripe is
                    // searched from the same point and the missed stripe adds no band.
                    mi.addMessage("stripe "+stripeIndex+" " +  
                                  "failed to match on the suffix " + 
                                  "starting at token "+pos);
                
                    mi.setMatched(false);
                
                    if (failFast) {
                        return mi;
                    }
                }
                else {
                    mi.getBandedList().add(pos, newPos);
                    pos = newPos + stripe.length();   
                }
                stripeIndex++;
            }
        
            // Unless failFast returned early, the tail after the last matched stripe is recorded,
            // even when it is empty.
            mi.getBandedList().add(pos, l.size());
        
            return mi;
        }
        
        /**
         * Mirror of apply, working from the right. Each stripe is placed at its last occurrence
         * that ends at or before pos, the gap after it is prepended, and pos moves to the stripe's
         * start. Any stripe that is not found makes the whole result null.
         */
        public BandedList getSlotsRightmost(BasicList l) {
            BandedList slots = new BandedList(l);
        
            int pos = l.size();
            for (int i = m_stripes.size() - 1; i >= 0; i--) {
                Stripe stripe = (Stripe) m_stripes.get(i);
                        
                int newPos = lastIndexOf(l, pos, stripe);
                if (newPos < 0) {
                    return null; 
                }
                else {
                    slots.addFirst( newPos + stripe.length(), pos);
                    pos = newPos;   
                }
            }
        
            slots.addFirst(0, pos);
        
            return slots;
        }
                
    
    
        /**
         * Candidate starts stop at size - length so the stripe fits; the method returns -1 when
         * the stripe is longer than the rest of l.
         */
        public int indexOf(BasicList l, int start, Stripe s) {
            int maxi = l.size() - s.length();
            for (int i = start; i <= maxi; i++) {
                if (matches(l, i, s)) {
                    return i;
                }
            }
        
            return -1;
        }
        
        /**
         * start is treated as an exclusive end, so the first candidate is the position where the
         * stripe ends exactly at start.
         */
        public int lastIndexOf(BasicList l, int start, Stripe s) {
            int mini = 0;
            start -= s.length();
            for (int i = start; i >= mini; i--) {
                if (matches(l, i, s)) {
                    return i;
                }
            }
        
            return -1;
        }
        
        
        
        public boolean matches(BasicList l, int start, Stripe s) {
            int length = s.length();
            for (int i = 0; i < length; i++) {
                if (!l.get(start + i).equals(m_elems.get(s.left + i))) {
                    return false; 
                }
            }
            
            return true;
        }
        
        public int totalStripeLength() {
            int len = 0;
            for (int i = 0; i < m_stripes.size(); i++) {
                Stripe stripe = (Stripe) m_stripes.get(i);
                len += stripe.length();
            }
            
            return len;
        }
        
        /**
         * The landmark is the stripe's rightUniqueSubstring range over m_elems, and rightOffset
         * counts the stripe tokens after it. E.g. a stripe [10,16) whose landmark ends at 15 gives
         * rightOffset 1. The right bound given to DefaultSubList is inclusive, hence the -1, as in
         * getStripe.
         */
        public TemplateLandmark getTemplateLandmark(int i ) {
            Stripe stripe = (Stripe) m_stripes.get(i);
            DefaultSubList tokens = 
                new DefaultSubList(stripe.rightUniqueSubstring.left(),
                                   stripe.rightUniqueSubstring.right() - 1,
                                   m_elems);
           return new TemplateLandmark(tokens,
                                       stripe.right - 
                                           stripe.rightUniqueSubstring.right());
        }
        
        public int size() {
            return m_stripes.size();
        }
        
        public DefaultSubList getStripe(int i) {
            Stripe stripe = (Stripe) m_stripes.get(i);
            return new DefaultSubList(stripe.left, stripe.right - 1, m_elems);
        }
        
        public String toString() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < m_stripes.size(); i++) {
                Stripe stripe = (Stripe) m_stripes.get(i);
                sb.append(i);
                sb.append(". ");
                sb.append(DefaultSubList.toString(m_elems, 
                                                  stripe.left,
                                                  stripe.right - 1) +
                          "->" +
                          getTemplateLandmark(i).toString()
                    );
                sb.append(Util.LINE_SEPARATOR);
            }
            return sb.toString();
        }
        
        
    
        private ArrayList m_elems;
        private ArrayList m_stripes;
        
        /**
         * One template stripe: its [left, right) range in m_elems, its position as id, and its
         * landmark range in m_elems coordinates.
         */
        static class Stripe {
            
            public Stripe(int left, int right, int id, 
                          Range rightUniqueSubstring) {
                this.left = left;  
                this.right = right;
                this.id = id;
                this.rightUniqueSubstring = rightUniqueSubstring;
            }
            
            public Object getEOStripe() {
                return new TemplateRep.EOStripe(id);
            }
            
            public int length() {
                return right - left;
            }
            
            public int left;
            public int right;
            public int id;
            public Range rightUniqueSubstring;
        }
        
        
        /**
         * Separator placed after each stripe in m_elems; it carries the stripe id, which toString
         * shows.
         */
        static class EOStripe {
            public EOStripe(int i) {
                m_stripeId = new Integer(i);
            }
            
            public String toString() {
                return " EOS" + m_stripeId; 
            }
            
            public Object getStripeId() {
                return m_stripeId;
            }
            
            private Object m_stripeId;
        }
    }
    
    /**
     * Writes slot i of one document to a file called name inside a subdirectory of rootSlotDir
     * named after i, padded to width 3 with '0'. The same slot index across documents therefore
     * collects in one directory.
     */
    public static void writeSlots(File rootSlotDir, String name, 
                                  BandedList slots) throws Exception {
        for (int i = 0; i < slots.size(); i++) {
                                            
            File slotDir = new File(rootSlotDir, 
                                    Util.lpad(Integer.toString(i), 3, '0'));   
            // File.mkdir creates only this last directory level, so rootSlotDir itself has to
            // exist already.
            if (!slotDir.exists()) {
                slotDir.mkdir();
            }

            File slotFile = new File(slotDir, name);
            FileWriter fw = new FileWriter(slotFile);
            BasicList s = slots.get(i);
            String slotText = s.toString();
            fw.write(slotText);
            fw.close();
        }
                    
    }
    /**
     * Quick test
     */
    public static void main(String[] args) throws Exception {
        // Trains on every regex-tokenized argument first, then prints each argument's slots; the
        // output is null for any argument the final template does not match.
        Template t = new Template();
        for(int i = 0; i < args.length; i++){
            t.add(new ListWrapper(Util.tokenizeWithRegex(args[i])));
        }
         
        System.out.println("Template=" + t);
        System.out.println();
        for(int i = 0; i < args.length; i++) {
            System.out.println("slots of " + args[i]);
            BandedList bl = t.getSlots(
                new ListWrapper(Util.tokenizeWithRegex(args[i]))
                );
            System.out.println(bl);
            System.out.println();
            
        }
    }

    /**
     * Stays null until the first add, which is how size, getStripe and totalStripeLength detect an
     * empty template.
     */
    public Template.TemplateRep m_templateRep;
    public SuffixTree m_commonTree;
    private int m_documentCount;
    private int m_documentTokenCount;

}
