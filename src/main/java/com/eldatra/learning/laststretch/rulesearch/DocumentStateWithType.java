/*
 * Pairs a DocumentState with a type, positive, negative or soft negative, that decides how a
 * rule's match in that document is judged. advance splits each state in two: the advanced state
 * and the unchanged one, which is kept as a disjunct. A positive state whose target range empties
 * turns negative and is reported as newly uncovered. reachedGoal ANDs each state's verdict into a
 * shared GoalsReached, so one failing document clears a flag.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.tokenization.impl.TokenizationContext;

public class DocumentStateWithType {

	public static final int TYPE_POSITIVE = 0;
	public static final int TYPE_NEGATIVE = 1;
	/**
	 * toString prints this type as '0', after '+' and '-'.
	 */
	public static final int TYPE_SOFTNEGATIVE = 2;
	
	private int m_type;
	private DocumentState m_state;
	private TokenizationContext m_tokenizationContext;

	public DocumentStateWithType(DocumentState state, int type, TokenizationContext tokenizationContext) {
		m_state = state;
		m_type = type;
		m_tokenizationContext = tokenizationContext;
	}
	
	/**
	 * Negative and soft-negative types pass unchanged to both results.
	 */
	public Pair advance(Transition transition) {

		Pair pair = new Pair();
		pair.newUncovered = false;

		DocumentState newState = m_state.advance(transition, m_tokenizationContext);
		
		int newType = m_type;
		int disjunctType = m_type;
		
		// A positive state whose advance leaves a non-empty target range keeps its type, and its
		// unadvanced copy becomes soft negative.
		if (m_type == TYPE_POSITIVE) {
			if (newState.emptyTargetRange()) {
				newType = TYPE_NEGATIVE;
				pair.newUncovered = true;
			} else {
				disjunctType = TYPE_SOFTNEGATIVE;
			}
		}
			
		pair.first = new DocumentStateWithType(newState, newType, m_tokenizationContext);
		pair.second = new DocumentStateWithType(m_state, disjunctType, m_tokenizationContext);
		
		return pair;
	}
		
	public Object getTaskId() {
		return m_state.getTaskId();
	}
	
	/**
	 * Only positive states can dead-end, when no target range remains.
	 */
	public boolean deadend() {
		if (m_type == TYPE_POSITIVE && m_state.emptyTargetRange())
			return true;
		return false;		
	}
	
	/**
	 * Callers start from a fresh GoalsReached, whose flags are all true. An unknown type throws an
	 * Error.
	 */
	public void reachedGoal(GoalsReached goalsReached)
	{
		switch (m_type) {
			case TYPE_POSITIVE : {
				goalsReached.positives &= m_state.parentLeftInTargetRange();
				break;
			}
			case TYPE_NEGATIVE : {
				goalsReached.negatives &= m_state.emptyMatchRange();
				break;
			}
			case TYPE_SOFTNEGATIVE : {
				goalsReached.softnegatives &= m_state.emptyMatchRange();
				break;
			}
			default : 
				throw new Error("unknown type");
		}
	}

	public boolean covers(int pos) {
		return m_type==TYPE_POSITIVE && m_state.inTargetRange(pos);
	}
	
	/**
	 * A null argument returns this; merging states of different types throws an Error.
	 */
	public DocumentStateWithType merge(DocumentStateWithType s) {
		if (s == null)
			return this;
		if (m_type != s.m_type)
			throw new Error("unimplemented");
		return new DocumentStateWithType(
			m_state.merge(s.m_state), m_type, m_tokenizationContext);
	}
	
	public int getType() {
		return m_type;
	}
	
	public DocumentState getState() {
		return m_state;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof DocumentStateWithType))
			return false;
		DocumentStateWithType s = (DocumentStateWithType)o; 
		return m_type == s.m_type && m_state.equals(s.m_state);
	}

	public int hashCode() {
		return m_state.hashCode() * 31 + m_type;
	}
	
	public String toString() {
		return ((m_type == TYPE_POSITIVE) ? "+" : (m_type == TYPE_NEGATIVE) ? "-" : "0") + m_state.toString(); 
	}
	
	public static class GoalsReached {
		public boolean positives = true;
		public boolean negatives = true;
		public boolean softnegatives = true;
		/**
		 * Soft negatives do not count towards all().
		 */
		public boolean all() {
			return positives && negatives;
		}
		
	}
	
	public static class Pair {
		public DocumentStateWithType first;
		public DocumentStateWithType second;
		public boolean newUncovered;
	}

}
