/*
 * Tracks one document's search position as three token positions, early, target and late, inside
 * the task's parent range, with every comparison and step taken through a DirectionModel so that
 * the same code serves either direction. The public constructor seeds the positions from a
 * left/right pair or from the task's bounds. advance then moves all three to the last match of a
 * Landmark, and merge widens two states of the same task into one. Both return new instances, and
 * no field is reassigned after construction, so a state can be shared between search branches.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Range;
import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

public class DocumentState {

	/**
	 * Supplies every ordering, step and border conversion, so plain < and + on positions appear
	 * only in getTokenAtOffset.
	 */
	private final DirectionModel m_dirModel;
	private DocumentTask m_task;
	private int m_early, m_target, m_late;
	/**
	 * True when the last advance or merge moved at least one position earlier; equals and hashCode
	 * ignore it.
	 */
	private boolean m_advances;
	private TokenizationContext m_tokenizationContext;

	/**
	 * With left < right the pair gives early and target in direction order. Otherwise both start
	 * at the task's earliest position, which is the left template under ForwardModel. late always
	 * starts at the task's latest position.
	 */
	public DocumentState(DirectionModel dirModel, DocumentTask dt, int left, int right, TokenizationContext tokenizationContext) {
		m_dirModel = dirModel;
		m_task = dt;
		m_advances = true;
		m_tokenizationContext = tokenizationContext;
		if (left < right) {
			m_early = m_dirModel.earliest(left,right);
			m_target = m_dirModel.latest(left, right);
		} else {
			m_early = m_dirModel.earliestPosition(m_task);
			m_target = m_early;
		}
		m_late = m_dirModel.latestPosition(m_task);
	}

	/**
	 * Copies its arguments unchanged, for advance and merge.
	 */
	private DocumentState(
	DirectionModel dirModel,
	DocumentTask task,
	int early, 
	int target, 
	int late,
	boolean advances,
	TokenizationContext tokenizationContext) {
		m_dirModel = dirModel;
		m_task = task;
		m_early = early;
		m_target = target;
		m_late = late;
		m_advances = advances;
		m_tokenizationContext = tokenizationContext;
	}

	/**
	 * Only a Landmark is handled; any other Transition throws an Error. The landmark is searched
	 * in three windows in turn: parent start to early, early to target, and target to late. Each
	 * result is the last match's position, or the earliest parent position when there is none.
	 */
	public DocumentState advance(Transition transition, TokenizationContext tokenizationContext) {
		
		if(transition instanceof Landmark)
		{
			boolean advances = false;
			Landmark landmark = (Landmark)transition;
			// The Range from earlyRange is reset in place by setRange before the second and third
			// searches, so the three searches must run in this order.
			Range positions = earlyRange();
			int newEarly = lastMatch(landmark, positions);
			advances |= m_dirModel.isBefore(newEarly, m_early);
			m_dirModel.setRange(positions,m_early, m_target);
			int newTarget = lastMatch(landmark, positions);
			advances |= m_dirModel.isBefore(newTarget, m_target);
			m_dirModel.setRange(positions, m_target, m_late);
			int newLate = lastMatch(landmark, positions);
			advances |= m_dirModel.isBefore(newLate, m_late);
			// The new state takes the context passed in, not this state's own.
			return new DocumentState(m_dirModel, m_task, newEarly, newTarget, newLate, advances, tokenizationContext);
		}
		else
		{
			throw new Error("Unimplemented transition.");
		}
	}
	
	public Range earlyRange() {
		return m_dirModel.newRange(earliestParentPosition(), m_early);
	}
	
	/**
	 * Counts the start positions of candidate landmarks of the given length: from early+1-length
	 * to target-length, each clamped to one past the earliest position. Forward example: left
	 * template 2, early 10, target 14, length 3 gives first max(3,8)=8, last max(3,11)=11, count
	 * 4.
	 */
	public int landmarkCount(int length) {
		int earliest = m_dirModel.moveBy(m_dirModel.earliestPosition(m_task), 1); 
			// TODO check if the 1 stays with backward.
		int first = m_dirModel.latest(earliest,m_dirModel.moveBy(m_early, 1-length));
		int last = m_dirModel.latest(earliest,m_dirModel.moveBy(m_target, -length));
		return m_dirModel.distance(first, last) + 1;
	}
	
	/**
	 * Index 2 in the example above gives start max(3, 10+1-3+2)=10, so the landmark spans 10 to
	 * 13.
	 */
	public Landmark get(int index, int length) {
		if (index < 0 || index >= landmarkCount(length))
			throw new IllegalArgumentException();
		int earliest = m_dirModel.moveBy(m_dirModel.earliestPosition(m_task), 1);
		int l = m_dirModel.latest(earliest,m_dirModel.moveBy(m_early, 1-length+index));
		return new Landmark( 
			m_dirModel,
			m_task.tokens(), 
			l, 
			m_dirModel.moveBy(l, length), m_tokenizationContext);
	}
	
	/**
	 * Searches only the early-to-target window and returns the landmark's raw result Range, with
	 * no conversion.
	 */
	public Range lastMatch(Landmark landmark) {
		Range positions = m_dirModel.newRange(m_early, m_target);
		return landmark.lastMatch(m_task.tokens(), positions, m_task.parentRange());
	}

	private int lastMatch(Landmark landmark, Range positions) {
		Range r = landmark.lastMatch(m_task.tokens(), positions, m_task.parentRange());
		// A miss collapses the position onto the parent start, which later makes emptyTargetRange
		// or emptyMatchRange true.
		return r == null ? 
			earliestParentPosition() : 
			m_dirModel.fromBackwardBorderPos(m_dirModel.firstEnd(r));
	}
		
	public int earliestParentPosition() {
		return m_dirModel.earliestPosition(m_task);
	}
	
	public int latestParentPosition() {
		return m_dirModel.latestPosition(m_task);
	}
	
	public StalkerTokenInParent getTokenAtOffset(int offset) {
		TokenList tokens = m_task.tokens();
		// Forward: offset 0 reads the token just after early.
		int p = m_dirModel.moveBy(m_early, offset + 1);
		// The parent's bounds are tested with plain integer comparison, and the two boundary
		// positions yield markers rather than tokens.
		if (p >= m_task.parentLeft() && p <= m_task.parentRight()) {
			if (p == m_task.parentLeft())
				return StalkerTokenInParent.PARENT_BEGIN;
			if (p == m_task.parentRight())
				return StalkerTokenInParent.PARENT_END;
			return new StalkerTokenInParent((MatchableToken)tokens.getToken(p),m_tokenizationContext); 
		}
		return StalkerTokenInParent.OUTSIDE; 
	} 
	
	public TokenList tokens() {
		return m_task.tokens();
	}
	
	/**
	 * position is a border id. Forward, with early 10 and target 14, it accepts borders 11 through
	 * 14.
	 */
	public boolean inTargetRange(int position) {
		return m_dirModel.isAfterOrAt(
			position, m_dirModel.forwardBorderId(m_early)) &&
			m_dirModel.isBeforeOrAt(
			position, m_dirModel.backwardBorderId(m_target));
	}
	
	public boolean parentLeftInTargetRange() {
		// Forward, a left template of 2 tests border 3.
		return inTargetRange(m_dirModel.forwardBorderId(earliestParentPosition()));
	}
	
	public boolean emptyTargetRange() {
		return m_dirModel.isBeforeOrAt(m_target, earliestParentPosition());
	}
	
	public boolean emptyMatchRange() {
		// The range left to target can contain tokens, and
		// that's fine if the parent is empty.
		int earliestParentPosition = earliestParentPosition();
		// Holds only when all three positions are at or before the parent start.
		return 
			m_dirModel.isBeforeOrAt(m_early,earliestParentPosition) && 
			m_dirModel.isBeforeOrAt(m_target,earliestParentPosition) &&
			m_dirModel.isBeforeOrAt(m_late,earliestParentPosition);
	}
	
	public DocumentState merge(DocumentState state) {
		// Widens the state: the earlier early, the later target and the earlier late. It keeps
		// this state's model, task and context and does not compare tasks.
		return new DocumentState(
			m_dirModel, 
			m_task, 
			m_dirModel.earliest(m_early, state.m_early), 
			m_dirModel.latest(m_target, state.m_target), 
			m_dirModel.earliest(m_late, state.m_late),
			m_advances|state.m_advances,
			m_tokenizationContext);
	}

	public Object getTaskId() {
		return m_task.getTaskId();
	}
	
	public DocumentTask getDocumentTask() {
		return m_task;
	}

	public boolean advances() {
		return m_advances;
	}

	public boolean equals(Object o) {
		if (!(o instanceof DocumentState))
			return false;
		DocumentState s = (DocumentState)o; 
		return 
			m_dirModel.equals(s.m_dirModel) &&
			m_task.equals(s.m_task) && 
			m_early == s.m_early && 
			m_target == s.m_target &&
			m_late == s.m_late;
	}

	/**
	 * Made from the fields that equals compares.
	 */
	public int hashCode() {
		return (((m_dirModel.hashCode() * 31 + m_task.hashCode()) * 31 + m_early) * 31 + m_target) * 31 + m_late;
	}

	public String toString() {
		int earliestParentPosition = earliestParentPosition();
		// Positions at or before the parent start print as '*', for example (2<-*-14-20->30).
		return 
		"(" +
		earliestParentPosition + "<-" +
		(m_dirModel.isBeforeOrAt(m_early,earliestParentPosition) ? "*" : Integer.toString(m_early)) + "-" +
		(m_dirModel.isBeforeOrAt(m_target,earliestParentPosition) ? "*" : Integer.toString(m_target)) + "-" +
		(m_dirModel.isBeforeOrAt(m_late,earliestParentPosition) ? "*" : Integer.toString(m_late)) + "->" +
		latestParentPosition() + ")";
	}
}
