/*
 * Searches for disjunctive rules by processing queued merged document-set states in the order they
 * were added. The constructor seeds the queue with one state built from a DocumentState for every
 * positive and negative sample. Each search call takes the next queued state and runs a bounded
 * forward search on it; if that finishes, any solution is recorded as a rule, otherwise the
 * state's children are generated and its next states are queued. Callers repeat search until
 * searchDone and take results with solution, while node counts and elapsed milliseconds accumulate
 * across calls.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.agent.common.Loggers;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DirectedLandmarkSearch
{
    public long m_totalExecutionTime;
    public long m_forwardExecutionTime;
    public int m_forwardSearchSize;
    public int m_backwardSearchSize;

    private DirectionModel m_dirModel;
    private Task m_task;
    private LinkedList m_solutions;
    private List m_mergedStates;
    private int m_nextIndex;
    private boolean m_done;
    private TokenizationContext m_tokenizationContext;

    // constructor for forward/backward learning
    public DirectedLandmarkSearch(DirectionModel dirModel, Task task, boolean softNegatives, TokenizationContext tokenizationContext) {
        // An empty task is rejected up front, so the seed state always has at least one positive
        // document.
        if (task.size() == 0) throw new NoTrainingSamplesException();
        m_dirModel = dirModel;
        m_task = task;
        m_solutions = new LinkedList();
        m_mergedStates = new ArrayList();
        m_tokenizationContext = tokenizationContext;

        // construct initial MergedDocumentSetState.
        Map map = new HashMap();
        for (int i = 0; i < task.size(); i++) {
            DocumentState ds = new DocumentState(
                dirModel, task.get(i), task.get(i).getGTarget() - 1, task.get(i).getGTarget(), m_tokenizationContext);
            map.put(ds.getTaskId(), ds);
        }
        Map negMap = new HashMap();
        for (int i = 0; i < task.sizeNegative(); i++) {
            DocumentState ds = new DocumentState(
                dirModel, task.getNegative(i), task.getNegative(i).getGTarget() - 1, task.getNegative(i).getGTarget(), m_tokenizationContext);
            negMap.put(ds.getTaskId(), ds);
        }
        DocumentSetState dss = new DocumentSetState(map, negMap, softNegatives, tokenizationContext);
        // hack to prevent searching too early or too late.
        boolean inhibitEarly = (task.size() < 2) && m_dirModel.laterThanContent(task);
        boolean inhibitLate = (task.size() < 2) && m_dirModel.earlierThanContent(task);
        MergedDocumentSetState ds = new MergedDocumentSetState(m_dirModel, dss, task, inhibitEarly, inhibitLate, m_tokenizationContext);
        m_mergedStates.add(ds);
        m_nextIndex = 0;
        m_done = false;
        m_forwardSearchSize = 0;
        m_backwardSearchSize = 0;
        m_totalExecutionTime = 0;
    }

    /**
     * One budget is read from the maxsearch property when the class loads, and each forward search
     * is given only what is left of it.
     */
    private static final int m_maxSearchSize =
            Properties.getPropertyAsInt("maxsearch");

    public boolean searchDone() {
        return m_done || m_nextIndex >= m_mergedStates.size();
    }

    public void search() {
        if (searchDone())
            return;
        // Subtracting the start time here and adding the end time below adds this call's elapsed
        // milliseconds to the total.
        m_totalExecutionTime -= System.currentTimeMillis();
        MergedDocumentSetState ds = (MergedDocumentSetState) m_mergedStates.get(m_nextIndex);
        Loggers.searchLogger.debug("");
        Loggers.searchLogger.debug("Current state " + (m_nextIndex + 1) + "/" + m_mergedStates.size() + ":");
        Loggers.searchLogger.debug(ds);
        // A finished forward search stops the whole search; a rule is kept only if the state
        // actually holds a solution.
        m_done = forwardSearch(ds);
        if (!m_done) {
            ds.generateChildren();
            m_backwardSearchSize += ds.childCount();
            // A dead-end state still counts its children toward the backward node total but queues
            // none of them.
            if (!ds.deadend()) {
                List nextStates = ds.nextStates();
                m_mergedStates.addAll(nextStates);
            }
        } else if (ds.getSolution() != null) {
            m_solutions.add(ds.toDisjunctiveRule());
        }
        // The index advances on every path, so each queued state is searched at most once.
        m_nextIndex++;
        m_totalExecutionTime += System.currentTimeMillis();
    }

    private boolean forwardSearch(MergedDocumentSetState ds) {
        // With maxsearch 1000 and 600 forward nodes already used, this search gets a budget of
        // 400.
        ForwardSearch fs = new ForwardSearch(ds, m_maxSearchSize - m_forwardSearchSize);
        boolean done = fs.search();
        m_forwardSearchSize += fs.forwardSearchSize;
        m_forwardExecutionTime += fs.forwardExecutionTime;
        return done;
    }

    public DisjunctiveRule solution() {
        if (!hasSolution()) return null;
        // Solutions come out in the order they were found and are removed, so each is returned
        // once; null once none remain.
        return (DisjunctiveRule) m_solutions.removeFirst();
    }

    public boolean hasSolution() {
        return !m_solutions.isEmpty();
    }

    public String searchMeteringToString() {
        // Times are kept in milliseconds and printed in seconds, e.g. 2500 prints as 2.5.
        return "bwdNodes=" + m_backwardSearchSize + " fwdNodes=" + m_forwardSearchSize
            + " fwdTime=" + (m_forwardExecutionTime / 1000.0)
            + " srchTime=" + (m_totalExecutionTime / 1000.0);
    }
}
