/*
 * Keeps a map from page id to PageMarkup and answers questions over all pages by passing node
 * filters to each page's listNodes. Many filters act as visitors: they return false and instead
 * gather paths, tokens or training cases as a side effect, while filterOnAllPages returns the list
 * that listNodes fills for accepted nodes. For learning, getTrainingCases walks the pages in map
 * order, starting a new TrainingCases page before each walk, and learnRule hands the result to a
 * fresh StalkerProxy. Path-kind checks such as isListPath scan every page.
 */
package com.eldatra.learning.stalker.markup;

import com.eldatra.common.util.javax.Files;
import com.eldatra.common.util.misc.Fetch;
import com.eldatra.learning.stalker.core.Page;
import com.eldatra.learning.stalker.core.StalkerProxy;
import com.eldatra.learning.stalker.core.TrainingCases;
import com.eldatra.learning.stalker.ect.EctPath;
import com.eldatra.learning.stalker.ect.EctPathPart;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 *
 * Top level class containing an entire markup document - for multiple pages
 * Composed of PageMarkups for each page
 */
public class EctMarkup {

    //----------------------------------------------------------------
    // Private members
    //----------------------------------------------------------------
    private HashMap m_pages;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------
    /**
     * Constructs an EctMarkup
     */
    public EctMarkup() {

        // HashMap iteration order is unspecified, so page order in training sets and error lists
        // need not match insertion order.
        m_pages = new HashMap();
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------
    public void computeMarkups()  {

        for(Iterator it = m_pages.values().iterator(); it.hasNext();) {
            PageMarkup pm = (PageMarkup) it.next();
            pm.computeMarkups();
        }
    }

    /**
     * Get or create and put a new PageMarkup
     * @param filename filename, also used as key into hash
     * @return
     */
    public PageMarkup getPageMarkup(TokenizationContext ctx,
                                    String filename) throws IOException {

        // The filename serves as both the key and the path; a missing entry is created by reading
        // the file.
        PageMarkup pm = getPageMarkupFromId(filename);

        if(pm != null) {
            return pm;
        }
        else {
            return newPageMarkup(ctx, filename, filename);
        }
    }

    public PageMarkup newPageMarkup(TokenizationContext ctx,
                                    String id,
                                    String filename)
            throws IOException {

        // Reads the whole file; the put replaces any existing page with the same id.
        PageMarkup pm = new PageMarkup(ctx, this, filename, Files.contentsAsString(filename));
        m_pages.put(id, pm);
        return pm;
    }

    public PageMarkup newPageMarkupFromContents(TokenizationContext ctx,
                                                String id,
                                                String filename,
                                                String contents)
            throws IOException {

        // Like newPageMarkup, but uses the given text instead of reading the file; the filename is
        // still passed on to the PageMarkup.
        PageMarkup pm = new PageMarkup(ctx, this, filename, contents);
        m_pages.put(id, pm);
        return pm;
    }

    public PageMarkup getPageMarkupFromId(String id) {

        return (PageMarkup) m_pages.get(id);
    }

    public Collection getPageMarkups() {

        // Returns the map's live values view, so pages added later show through it.
        return m_pages.values();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (Iterator it = m_pages.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            // Each entry prints its id on one line, followed by that page's own text.
            sb.append(entry.getKey() + Fetch.LINE_SEPARATOR);
            sb.append(entry.getValue().toString());
        }

        return sb.toString();
    }

    /**
     * Learns a rule for the given path and returns it
     *
     */
    public String learnRule(EctPath ectPath) {

        TrainingCases tc = getTrainingCases(ectPath);
        StalkerProxy stalker = new StalkerProxy();
        // Each call creates a new proxy and so makes a new library load attempt.
        return stalker.learnRule(tc);
    }

    /**
     * Sorted by path
     * @return Set[EctPath] all valid EctPaths in sequential order
     */
    public SortedSet getEctPaths() {

        // The collector gathers the paths itself, so no result list is passed; paths from every
        // page merge into one TreeSet ordered by EctPath.compareTo, with duplicates collapsed.
        EctPathCollector collector = new EctPathCollector();

        for (Iterator it = m_pages.values().iterator(); it.hasNext();) {
            PageMarkup pm = (PageMarkup) it.next();
            pm.listNodes(collector, null);
        }
        return collector.paths;
    }

    public List validateMarkup() {

        List errors = new ArrayList();
        // k carries over between pages, so each new error is tagged once with the id of the page
        // that added it, e.g. page A adds 2 errors (k goes 0 to 2) and page B adds 1 (k goes 2 to
        // 3).
        int k = 0;
        
        for (Iterator it = m_pages.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            String id = (String)entry.getKey();
            PageMarkup pm = (PageMarkup)entry.getValue();
            pm.validateMarkup(errors);

            // tag the errors added for this page with its id
            for(; k < errors.size(); ++k) {
                ((MarkupError)errors.get(k)).setId(id);
            }
        }
        return errors;
    }

    public TrainingCases getTrainingCases(EctPath ectPath) {

        // Row paths end in an index part, and their cases are built from consecutive rows rather
        // than from parent and child.
        boolean iteration = isRowPath(ectPath);
        TrainingCases tc = new TrainingCases(iteration, isListPath(ectPath));

        for(Iterator it = m_pages.entrySet().iterator(); it.hasNext(); ) {

            Map.Entry entry = (Map.Entry)it.next();
            PageMarkup pm = (PageMarkup)entry.getValue();
            // nextPage must come first so that the cases added during this page's walk carry this
            // page's index.
            tc.nextPage(new Page(pm.getFilename(), pm.getTokens(), pm.getContents()));
            MarkupTreeNodeFilter filter;

            // A fresh filter per page resets IterationFilter's last node, so row pairs never span
            // two pages.
            if(iteration) {
                filter = new BinaryFilter(new EctPathFilter(ectPath),
                                          new IterationFilter(tc));
            }
            else {
                filter = new BinaryFilter(new EctPathFilter(ectPath),
                                          new ItemFilter(tc));
            }

            pm.listNodes(filter, null);
        }

        return tc;
    }

    public List getLists(EctPath ectPath) {

        // Throws for paths where no node on any page has indexed children.
        if (!isListPath(ectPath)) {
            throw new IllegalArgumentException("Path does not point to rows: " + ectPath);
        }

        List nodes = filterOnAllPages(new EctPathFilter(ectPath));
        List lists = new ArrayList(nodes.size());
        MarkupTreeNode markupTreeNode;

        for(Iterator it = nodes.iterator(); it.hasNext(); ) {

            markupTreeNode = (MarkupTreeNode)it.next();

            // Nodes without a computed markup are skipped, since ListInfo reads begin and end from
            // it.
            if(markupTreeNode.getComputedMarkup() != null) {
                lists.add(new ListInfo(markupTreeNode));
            }
        }

        return lists;
    }

    public List getRows(EctPath ectPath) {

        if (!isRowPath(ectPath)) {
            throw new IllegalArgumentException("Path does not point to rows: " + ectPath);
        }

        List nodes = filterOnAllPages(new EctPathFilter(ectPath));
        List rows = new ArrayList(nodes.size());
        MarkupTreeNode markupTreeNode;

        for(Iterator it = nodes.iterator(); it.hasNext(); ) {

            markupTreeNode = (MarkupTreeNode)it.next();
            
            // Both the row and its parent need a computed markup; the parent's id and markup are
            // passed along with the row's own.
            if(markupTreeNode.getComputedMarkup() != null &&
               markupTreeNode.getParent().getComputedMarkup() != null) {

                rows.add(new RowInfo(markupTreeNode.getPageMarkup().getTokens(),
                                     markupTreeNode.getParent().getMarkupId(),
                                     markupTreeNode.getIdAsInt(),
                                     markupTreeNode.getComputedMarkup(),
                                     markupTreeNode.getParent().getComputedMarkup()));
            }
        }

        return rows;
    }

    public boolean isRowPath(EctPath ectPath) {

        // INDEX parts all compare equal, so any path ending in [] matches, e.g. "/td[]" parses to
        // root, td, index.
        EctPathPart indexPart = new EctPathPart(EctPathPart.INDEX);
        
        return ectPath.endsWith(indexPart);
    }

    public boolean isListPath(EctPath ectPath) {

        // True if any node at this path, on any page, has indexed children.
        return ! filterOnAllPages(new BinaryFilter(new EctPathFilter(ectPath),
                                                   new ListFilter())).isEmpty(); 

    }

    public boolean isGroupPath(EctPath ectPath) {

        // True if any node at this path, on any page, has named children.
        return ! filterOnAllPages(new BinaryFilter(new EctPathFilter(ectPath),
                                                   new GroupFilter())).isEmpty(); 

    }

    public boolean isLeafPath(EctPath ectPath) {

        // True when no node at this path has children, including when no node matches the path at
        // all.
        return filterOnAllPages(new BinaryFilter(new EctPathFilter(ectPath),
                                                   new NonLeafFilter())).isEmpty();
    }

    /**
     * @return the set of tokens covered in the all markup
     */
    public Set   getMarkupTokens() {

        MarkupTokenFilter   mtf = new MarkupTokenFilter();

        // The filter collects tokens as it visits; the returned node list is ignored.
        filterOnAllPages(mtf);

        return mtf.tokens;
    }

    //----------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------
    private ArrayList  filterOnAllPages(MarkupTreeNodeFilter filter) {

        ArrayList l = new ArrayList();
        
        for (Iterator it = m_pages.values().iterator(); it.hasNext();) {
            PageMarkup pm = (PageMarkup) it.next();
            // Every page adds to this one list, so results appear page after page in map order.
            pm.listNodes(filter, l);
        }

        return l;
    }

    //================================================================
    // Private inner classes
    //================================================================

    //----------------------------------------------------------------
    // EctPathFilter
    //----------------------------------------------------------------
    private static class EctPathFilter  implements MarkupTreeNodeFilter {

        private EctPath m_path;

        public EctPathFilter(EctPath path) {

            m_path = path;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.eldatra.learning.stalker.markup.MarkupTreeNodeFilter#accept(com.eldatra.learning.stalker.markup.MarkupTreeNode)
         */
        public boolean accept(MarkupTreeNode node) {

            // Uses EctPath.equals, which compares parts, so paths built separately still match.
            return node.getEctPath().equals(m_path);
        }
    }

    //----------------------------------------------------------------
    // IterationFilter
    //----------------------------------------------------------------
    private static class IterationFilter  implements MarkupTreeNodeFilter {

        private TrainingCases m_tc;
        private MarkupTreeNode m_lastNode;

        public IterationFilter(TrainingCases tc)  {
            m_tc = tc;
        }

        public boolean accept(MarkupTreeNode node) {

            // Pairs a node with the previous node seen when both ids are nonnegative and
            // consecutive, e.g. ids 3 then 4 give a case but 3 then 5 do not; both nodes also need
            // a computed markup.
            if( m_lastNode != null &&
                node.getIdAsInt() >=0 && 
                m_lastNode.getIdAsInt() >= 0 &&
                node.getIdAsInt() == m_lastNode.getIdAsInt() + 1) {

                //the previous and current items should have a markup set
                // in order to create the case

                Markup curMarkup = node.getComputedMarkup();
                Markup prevMarkup = m_lastNode.getComputedMarkup();

                if (curMarkup != null && prevMarkup != null) {

                    // The earlier row goes first, matching the firstRow and secondRow order of
                    // addConsecutiveRows.
                    m_tc.addConsecutiveRows(prevMarkup, curMarkup);
                }
            }

            // The last node is updated even when no case was made, so a gap in ids breaks the
            // chain.
            m_lastNode = node;
            // Always rejects, so nothing lands in a result list; the added cases are the output.
            return false;
        }
    }

    //----------------------------------------------------------------
    // ItemFilter
    //----------------------------------------------------------------
    private static class ItemFilter  implements MarkupTreeNodeFilter {

        private TrainingCases m_tc;

        public ItemFilter(TrainingCases tc)  {

            m_tc = tc;
        }

        public boolean accept(MarkupTreeNode node) {

            //the parent should have a markup; a node without one is a negative case
            Markup curMarkup = node.getComputedMarkup();
            Markup parentMarkup = node.getParent().getComputedMarkup();

            // A node whose parent has no computed markup gives no case at all; a node with no
            // markup under a marked parent becomes a negative case.
            if(parentMarkup != null) {

                m_tc.add(parentMarkup, curMarkup);
            }
            
            return false;
        }
    }


    //----------------------------------------------------------------
    // EctPathCollector
    //----------------------------------------------------------------
    private static class EctPathCollector  implements MarkupTreeNodeFilter {

        public TreeSet  paths;
        
        public EctPathCollector()  {
            paths = new TreeSet();
        }

        public boolean accept(MarkupTreeNode node) {

            EctPathPart root = new EctPathPart(EctPathPart.ROOT);
            // Paths ending in the root part, such as "/" itself, are left out of the set.
            if(!node.getEctPath().endsWith(root)) {

                paths.add(node.getEctPath());
            }
            return false;
        }
    }

    //----------------------------------------------------------------
    // ListFilter
    //----------------------------------------------------------------
    private static class ListFilter  implements MarkupTreeNodeFilter {

        public boolean accept(MarkupTreeNode node) {
            return node.hasIndexedChildren();
        }
    }

    //----------------------------------------------------------------
    // GroupFilter
    //----------------------------------------------------------------
    private static class GroupFilter  implements MarkupTreeNodeFilter {

        public boolean accept(MarkupTreeNode node) {
            return node.hasNamedChildren();
        }
    }

    //----------------------------------------------------------------
    // NonLeafFilter
    //----------------------------------------------------------------
    private static class NonLeafFilter  implements MarkupTreeNodeFilter {

        public boolean accept(MarkupTreeNode node) {
            return node.hasChildren();
        }
    }

    //----------------------------------------------------------------
    // MarkupTokenFilter
    //----------------------------------------------------------------
    private static class MarkupTokenFilter  implements MarkupTreeNodeFilter {

        public Set  tokens;

        public MarkupTokenFilter()  {
            tokens = new HashSet();
        }

        public boolean accept(MarkupTreeNode node) {

            // Only leaves contribute, and only over the inclusive token range begin..end of their
            // computed markup.
            if (!node.hasChildren()) {
                Markup curMarkup = node.getComputedMarkup();
                
                if (curMarkup != null) {
                    TokenList tl = node.getPageMarkup().getTokens();
                    for(int i=curMarkup.begin; i<=curMarkup.end; ++i) {
                        // The set is a HashSet, so tokens that are equal under their own equals
                        // are stored once.
                        tokens.add(tl.getToken(i));
                    }
                }                
            }

            return false;
        }
    }
}
