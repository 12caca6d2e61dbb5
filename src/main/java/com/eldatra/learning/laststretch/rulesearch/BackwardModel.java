/*
 * Implements DirectionModel for searching from right to left, so a higher token index counts as
 * earlier and comparisons, earliest/latest and moveBy are mirrored against plain index order.
 * Ranges are built and set with their endpoints swapped, so a Range still holds the smaller index
 * on its left, and a backward border id sits one past its token position. The search runs from the
 * task's right template position toward the parent's left, and its initial transition is the
 * shared end-of-parent instance.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Range;
import com.eldatra.tokenization.api.TokenList;

public class BackwardModel implements DirectionModel
{
    public BackwardModel() {
    }

    public boolean isAt(int posA, int posB) {
        return posA == posB;
    }
    /**
     * Position 7 is before 4 here, because scanning moves toward lower indices.
     */
    public boolean isBefore(int posA, int posB) {
        return posA > posB;
    }
    public boolean isBeforeOrAt(int posA, int posB) {
        return posA >= posB;
    }
    public boolean isAfter(int posA, int posB) {
        return posA < posB;
    }
    public boolean isAfterOrAt(int posA, int posB) {
        return posA <= posB;
    }

    public int earliestPosition(DocumentTask task) {
        return task.getRightTemplate();
    }
    public int latestPosition(DocumentTask task) {
        return task.parentLeft();
    }

    /**
     * Endpoints are swapped: newRange(9, 3), given first then last in search order, builds a Range
     * from 3 to 9.
     */
    public Range newRange(int posA, int posB) {
        return new Range(posB, posA);
    }
    public Range setRange(Range range, int first, int last) {
        range.set(last, first);
        return range;
    }
    public Range setMatchRange(Range positions, int left, int contentLength) {
        // Covers contentLength tokens ending at left, plus one: left 10 with length 3 sets the
        // range to 8..11.
        positions.set(left - contentLength + 1, left + 1);
        return positions;
    }
    public int earliest(int posA, int posB) {
        // The earlier of two positions is the larger index, e.g. earliest(4, 9) is 9.
        return Math.max(posA, posB);
    }
    public int latest(int posA, int posB) {
        return Math.min(posA, posB);
    }

    public int firstEnd(Range range) {
        return range.right();
    }
    public int lastEnd(Range range) {
        return range.left();
    }

    public int moveBy(int pos, int offset) {
        // Moving forward lowers the index, e.g. moveBy(5, 1) is 4.
        return pos - offset;
    }
    public int distance(int posA, int posB) {
        return posA - posB;
    }
    public boolean validSubListIndices(TokenList tl, int first, int last) {
        // Indices must descend: last not negative, first not below last, and first no greater than
        // the list size; with size 10, first 10 and last 0 pass.
        return last >= 0 && first >= last && first <= tl.size();
    }
    public int forwardBorderId(int tokenPos) {
        return tokenPos;
    }
    public int backwardBorderId(int tokenPos) {
        // A token at position p has backward border p + 1, and fromBackwardBorderPos subtracts one
        // to undo it.
        return tokenPos + 1;
    }

    public int fromForwardBorderPos(int borderPos) {
        return borderPos;
    }
    public int fromBackwardBorderPos(int borderPos) {
        return borderPos - 1;
    }
    public boolean laterThanContent(Task task) {
        return task.isLeftOfContent();
    }
    public boolean earlierThanContent(Task task) {
        return task.isRightOfContent();
    }

    public String getRuleText() {
        return "backward";
    }

    public Landmark templateLandmark(Landmark left, Landmark right) {
        // Backward rules take the right landmark as their template landmark.
        return right;
    }
    public Transition initialTransition() {
        return EndOfParent.getInstance();
    }
}
