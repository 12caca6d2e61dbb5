/*
 * Forms one node of the forward search: a map from task id to each document's typed position, the
 * landmark that led here, the parent node and the merged state one level up. The child constructor
 * advances every document position by the landmark. toRule rebuilds the rule by walking up the
 * parent chain, and the goal and dead-end tests fold over all positions.
 */
package com.eldatra.learning.laststretch.rulesearch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForwardSearchState {

		private Map m_positions;
		private MergedDocumentSetState m_mergedState;
		private Landmark m_landmark;
		private ForwardSearchState m_parentState;
		/**
		 * Set only on the root, the only node where toRule reads it.
		 */
		private DirectionModel m_dirModel;
		public boolean removed;
		
		public ForwardSearchState(DirectionModel dirModel, Map positions, MergedDocumentSetState mergedState) {
			m_dirModel = dirModel;
			m_positions = positions;
			m_mergedState = mergedState;
		}
		
		public ForwardSearchState(ForwardSearchState parent, Landmark landmark) {
			// The child takes the merged state one level above its parent's.
			m_mergedState = parent.m_mergedState.getParent();
			m_landmark = landmark;
			m_parentState = parent;
			m_positions = new HashMap();
			for (Iterator it = parent.m_positions.values().iterator(); it.hasNext(); ) {
				DocumentPositionWithType documentPos = (DocumentPositionWithType)it.next();
				m_positions.put(documentPos.getTaskId(), documentPos.advance(landmark));
			}
		}		
		
		public void addNextStates(StateCollection coll) {
			// Expansion stops when there is no merged state, no level above it, or a solution
			// already exists at its level.
			if (m_mergedState == null ||
				m_mergedState.getParent() == null ||
				m_mergedState.getSolution() != null)
				return;
			List l = m_mergedState.goodLandmarks(m_positions);
			for (Iterator it = l.iterator(); it.hasNext(); ) {
				Landmark landmark = (Landmark)it.next();
				coll.addState(new ForwardSearchState(this, landmark));
			}
		}
		
		public boolean deadend() {
			// One dead document is enough; an empty map never dead-ends.
			for (Iterator it = m_positions.values().iterator(); it.hasNext(); ) {
				DocumentPositionWithType documentPos = (DocumentPositionWithType)it.next();
				if (documentPos.deadend())
					return true;
			}
			return false;
		}
		
		public boolean reachedGoal() {
			// Every document must reach its goal; an empty map counts as reached.
			for (Iterator it = m_positions.values().iterator(); it.hasNext(); ) {
				DocumentPositionWithType documentPos = (DocumentPositionWithType)it.next();
				if (!documentPos.reachedGoal())
					return false;
			}
			return true;
		}
		
		public Rule toRule() {

			Rule rule;

			// The root creates the empty rule, and each level adds its own landmark on the way
			// back down, so landmarks are added root first.
			if (m_parentState == null) {
				rule = new Rule(m_dirModel);
			} else {
				rule = m_parentState.toRule();
				rule.add(m_landmark);
			}

			return rule;
		}
		
		public Map matchingNegativeDocuments() {
			Map negs = new HashMap();
			for (Iterator it = m_positions.values().iterator(); it.hasNext(); ) {
				DocumentPositionWithType documentPos = (DocumentPositionWithType)it.next();
				if (documentPos.softNegativeMatches())
					negs.put(documentPos.getTaskId(), documentPos);
			}
			return negs;
		}
		
		public Map positiveDocuments() {
			Map docs = new HashMap();
			for (Iterator it = m_positions.values().iterator(); it.hasNext(); ) {
				DocumentPositionWithType documentPos = (DocumentPositionWithType)it.next();
				if (documentPos.getType()==DocumentPositionWithType.TYPE_POSITIVE)
					docs.put(documentPos.getTaskId(), documentPos);
			}
			return docs;
		}
		
		public String toString() {
			// Rebuilds the whole rule on each call, so its cost grows with depth.
			return toRule().toString() + ":" + m_positions.values();
		}
	}
