/*
 * Gathers positive and negative training cases for one path, page by page, together with the pages
 * themselves. Callers must call nextPage before adding the cases found on that page, since each
 * case records the current page index. A page that receives no cases is overwritten by the next
 * page, so the document array stays aligned with those indexes. The flags and averages exposed
 * here drive StalkerProxy's choice of native routine.
 */
package com.eldatra.learning.stalker.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * a set of training cases in raw format for training
 *
 */
public class TrainingCases {

    //--------------------------------------------------------------
    // Private class members
    //--------------------------------------------------------------

    private ArrayList m_cases;
    private ArrayList m_negCases;
    private ArrayList m_pages;      //contains Page objects in sequential order

    /**
     * True from nextPage until the first case is added for the current page.
     */
    private boolean m_emptyPage;
    private int m_pageIndex;

    private boolean m_iteration;
    private boolean m_list;

    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------
    public TrainingCases(boolean iteration, boolean list) {

        m_cases = new ArrayList();
        m_negCases = new ArrayList();
        m_pages = new ArrayList();

        m_iteration = iteration;
        m_list = list;

    }

    //--------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------


    public void nextPage(Page page) {

        // Replaces the previous page when it got no cases, e.g. if page A gets none, page B takes
        // index 0 and B's cases point at 0; the last page added stays even if it gets no cases.
        if(m_emptyPage && !m_pages.isEmpty()) {
            m_pages.set(m_pages.size()-1, page);            
        }
        else {
            m_pages.add(page);
        }
        m_pageIndex = m_pages.size()-1;
        m_emptyPage = true;
    }

    public void add(Range parent, Range child) {


        // A missing child makes a negative case with -1 concept positions, kept apart from the
        // positive ones.
        if(child == null) {
            m_negCases.add(new TrainingCase(m_pageIndex, -1, -1, parent.begin, parent.end));
            m_emptyPage = false;
        }
        else {
            m_cases.add(new TrainingCase(m_pageIndex, child.begin, child.end, parent.begin, parent.end));
            m_emptyPage = false;
        }
    }

    /**
     * Encodes a pair of consecutive rows as one item: the concept runs from the second row's start
     * to the first row's end and the parent covers both rows, e.g. rows 10..19 and 20..29 give
     * concept 20..19 inside parent 10..29.
     */
    public void addConsecutiveRows(Range firstRow, Range secondRow) {

        //convert iteration case into item case
        m_cases.add(new TrainingCase(m_pageIndex,
                secondRow.begin, firstRow.end,
                firstRow.begin, secondRow.end));
        
        m_emptyPage = false;
    }

    public Iterator iterator() {
        return m_cases.iterator();
    }

    /**
     * Index i of the result is the page that cases with file index i refer to.
     */
    public byte[][] getDocuments() {
        byte[][] files = new byte[m_pages.size()][];
        int i = 0;
        for(Iterator it = m_pages.iterator(); it.hasNext(); ++i) {
            files[i] = ((Page)it.next()).getContents();
        }
        return files;
    }

    public List getPages() {
        return m_pages;
    }

    public List getTokens() {

        List tokens = new ArrayList();
        int i  = 0;

        for(Iterator it = m_pages.iterator(); it.hasNext(); ++i) {

            tokens.add(((Page)it.next()).getTokens());
        }

        return tokens;
    }



    
    public TrainingCase[] getTrainingCases() {
        TrainingCase[] tc = new TrainingCase[m_cases.size()];
        int i = 0;
        for(Iterator it = m_cases.iterator(); it.hasNext(); ++i) {
            tc[i] = (TrainingCase)it.next();
        }
        return tc;
    }

    public TrainingCase[] getNegTrainingCases() {
        TrainingCase[] tc = new TrainingCase[m_negCases.size()];
        int i = 0;
        for(Iterator it = m_negCases.iterator(); it.hasNext(); ++i) {
            tc[i] = (TrainingCase)it.next();
        }
        return tc;
    }

    /**
     * Averages the inclusive concept length over positive cases only, e.g. spans 5..7 and 10..10
     * give (3+1)/2 = 2.0; with no cases it returns 0.0.
     */
    public double getAverageItemLength() {
        TrainingCase tc;
        double sum = 0.0;
        int count = 0;
        for(Iterator it = m_cases.iterator(); it.hasNext(); ++count) {
            tc = (TrainingCase)it.next();
            sum += tc.m_conceptEnd - tc.m_conceptStart + 1;
        }

        return (count>0?sum/count:0.0);
    }

    /**
     * Averages the distance from concept start to parent end over positive cases, e.g. a concept
     * starting at 5 in a parent ending at 20 gives 15; with no cases it returns 0.0.
     */
    public double getAverageTrailingContextLength() {
        TrainingCase tc;
        double sum = 0.0;
        int count = 0;
        for(Iterator it = m_cases.iterator(); it.hasNext(); ++count) {
            tc = (TrainingCase)it.next();
            sum += tc.m_parentEnd  - tc.m_conceptStart;
        }

        return (count>0?sum/count:0.0);
    }

    public boolean isIteration() {
        return m_iteration;
    }

    public boolean isList() {
        return m_list;
    }

    /**
     * True once any negative case has been added.
     */
    public boolean hasMissingValues() {
        return !m_negCases.isEmpty();
    }

    public String toString() {
        return m_cases.toString();
    }
}
