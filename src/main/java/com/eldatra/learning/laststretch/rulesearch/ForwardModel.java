/*
 * Implements DirectionModel for left-to-right search: positions are plain ints, earliest is min
 * and latest is max, and distance is b-a. Token p has forward border p+1 and backward border p. A
 * task spans from its left template to the parent's right edge.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Range;
import com.eldatra.tokenization.api.TokenList;

public class ForwardModel implements DirectionModel {

	public boolean isAt(int posA, int posB) {
		return posA == posB;
	}
	
	public boolean isBefore(int posA, int posB) {
		return posA < posB;
	}

	public boolean isBeforeOrAt(int posA, int posB) {
		return posA <= posB;
	}

	public boolean isAfter(int posA, int posB) {
		return posA > posB;
	}

	public boolean isAfterOrAt(int posA, int posB) {
		return posA >= posB;
	}

	public int earliestPosition(DocumentTask task) {
		return task.getLeftTemplate();
	}

	public int latestPosition(DocumentTask task) {
		return task.parentRight();
	}

	public Range newRange(int posA, int posB) {
		return new Range(posA, posB);
	}
	
	public Range setRange(Range range, int first, int last) {
		range.set(first, last);
		return range;
	}
	
	/**
	 * Forward example: left 4 with content length 3 sets the range to 4..7.
	 */
	public Range setMatchRange(Range positions, int left, int contentLength) {
		positions.set(left, left + contentLength);
		return positions;
	}
	
	public int earliest(int posA, int posB) {
		return Math.min(posA, posB);
	}

	public int latest(int posA, int posB) {
		return Math.max(posA, posB);
	}

	public int firstEnd(Range range) {
		return range.left();	
	}
	
	public int lastEnd(Range range) {
		return range.right();	
	}
	
	public int moveBy(int pos, int offset) {
		return pos + offset;
	}
	
	public int distance(int posA, int posB) {
		return posB - posA;
	}

	/**
	 * last may equal the list size, as an exclusive end.
	 */
	public boolean validSubListIndices(TokenList tl, int first, int last) {
		return (first >= 0) && (first <= last) && (last <= tl.size());
	}

	public int forwardBorderId(int tokenPos) {
		return (tokenPos + 1);
	}
	
	public int backwardBorderId(int tokenPos) {
		return tokenPos;
	}

	/**
	 * Forward search keeps the left landmark as the template.
	 */
	public Landmark templateLandmark(Landmark left, Landmark right) {
		return left;
	}

	public String getRuleText() {
		return "forward";
	}

	public Transition initialTransition() {
		return BeginningOfParent.getInstance(); 
	}
	
	/**
	 * Inverse of forwardBorderId: border 11 maps back to token 10.
	 */
	public int fromForwardBorderPos(int borderPos) {
		return borderPos-1;
	}

	public int fromBackwardBorderPos(int borderPos) {
		return borderPos;
	}
	
	public boolean laterThanContent(Task task) {
		return task.isRightOfContent();
	}

	public boolean earlierThanContent(Task task) {
		return task.isLeftOfContent();
	}
	
}
