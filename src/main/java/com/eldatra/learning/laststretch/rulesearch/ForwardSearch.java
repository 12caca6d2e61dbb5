/*
 * Runs a search over ForwardSearchState nodes that starts from the merged start state's forward
 * state. addState filters each node and queues it under a fresh key. pickState skips nodes already
 * marked removed, and search alternates picking, goal testing and expansion until it finds a
 * solution, the queue empties or the size budget is exceeded. forwardExecutionTime sums elapsed
 * milliseconds across calls by subtracting the start time and adding the end time.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.agent.common.Loggers;

import java.util.LinkedList;

public class ForwardSearch implements StateCollection {

	private PriorityQueue m_states;
	private MergedDocumentSetState m_startState;
	/**
	 * Static, so keys stay distinct across every search instance.
	 */
	private static int m_unique = 0;
	private int m_maxSearchSize;
	/**
	 * Counts every state offered, including discarded ones, and is checked against
	 * m_maxSearchSize.
	 */
	public int forwardSearchSize;
	public LinkedList solutions;
	public long forwardExecutionTime;

	private static final int STATE_KEEP = 0;
	private static final int STATE_DISCARD = 1;
	private static final int STATE_SOLUTION = 2;
	
	public ForwardSearch(MergedDocumentSetState state, int maxSearch) {
		m_startState = state;
		m_states = new PriorityQueue();
		solutions = new LinkedList();
		m_maxSearchSize = maxSearch;
	}

	public void addState(ForwardSearchState state) {
		
		++forwardSearchSize;
		
		switch (evaluate(state)) {
		case STATE_KEEP:
			Loggers.searchLogger.debug("next state(" + forwardSearchSize + "):" + state);
			m_states.put(new Integer(m_unique++), state);
			break;
					
		case STATE_DISCARD:
			break;

		case STATE_SOLUTION:
			solutions.addLast(state);
			break;
			
		default: throw new Error("Bad eval: "+state);
		}
		
	}

	public boolean addMore() {
		return !doneSearching();
	}
	
	public boolean doneSearching() {
		return
			solutions.size() > 0 ||
			m_states.size() == 0 ||
			forwardSearchSize > m_maxSearchSize;
	}
	
	private int evaluate(ForwardSearchState state) {
		if (state.deadend()) {
			Loggers.searchLogger.debug("dead end:" + state);
			return STATE_DISCARD;
		}
		return STATE_KEEP;
	}
	
	/**
	 * Returns the front node without taking it off the queue. Removed nodes are dropped only when
	 * they reach the front, and a node is marked removed only after it has been expanded.
	 */
	public ForwardSearchState pickState() {
		if (doneSearching())
			return null;
		while (!m_states.isEmpty()) {
			ForwardSearchState state =
				(ForwardSearchState)m_states.getFirst();
			if (!state.removed)
				return state;
			m_states.removeFirst();
		}
		return null;
	}

	public void removeState(ForwardSearchState state) {
		state.removed = true;
	}

	public boolean search() {

		if (solutions.size() > 0 || forwardSearchSize > m_maxSearchSize)
			return true;
		
		// Searching only starts once the merged start state reports its goal and has not already
		// been searched fruitlessly.
		if (!m_startState.reachedGoal() || m_startState.searched())
			return false;
		
		Loggers.searchLogger.debug("Starting forward search in " + m_startState);
		
		forwardExecutionTime -= System.currentTimeMillis();
		
		if (m_states.isEmpty())
			addState(m_startState.forwardSearchState());

		ForwardSearchState s;
		while ((s = pickState()) != null) {
			LearnCanceller.cancelIfRequested();
			Loggers.searchLogger.debug("Picked:" + s);
			if (s.reachedGoal()) {
				// Both ways out of this branch return, so the end time is added here.
				forwardExecutionTime += System.currentTimeMillis();
				Loggers.searchLogger.debug("Solution:" + s);
				Rule rule = s.toRule();
				rule.setMatchedSoftNegatives(s.matchingNegativeDocuments());
				rule.setPositives(s.positiveDocuments());
				m_startState.setSolution(rule);
				// When disjuncts are still uncovered, the rule is recorded on the start state but
				// not in solutions, and false is returned.
				if (m_startState.hasUncoveredStates())
					return false;
				Loggers.searchLogger.debug("All disjuncts found.");					
				solutions.addLast(s);
				return true;
			}
			else {
				s.addNextStates(this);
				// Marked only after expansion, so pickState drops it on the next call.
				removeState(s);
			}
		}
		
		forwardExecutionTime += System.currentTimeMillis();
		
		if (solutions.size() == 0) {
			// Marks the start state exhausted, so later calls return false at once.
			m_startState.setSearched(true);
			return false;
		}

		return true;
	}

}
