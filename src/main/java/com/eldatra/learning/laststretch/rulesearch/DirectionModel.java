/*
 * Abstracts the direction of a landmark search, so search code can compare and move positions,
 * build ranges and turn token positions into border ids without knowing whether it scans left to
 * right or right to left. Each implementation decides what before, earliest and first end mean,
 * where a search starts and stops within a document task, and which landmark and transition begin
 * a rule.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Range;
import com.eldatra.tokenization.api.TokenList;

// a way to deal with forward vs backward more abstractly.
public interface DirectionModel {
    public boolean isBefore(int posA, int posB);
    public boolean isBeforeOrAt(int posA, int posB);

    public boolean isAfter(int posA, int posB);
    public boolean isAfterOrAt(int posA, int posB);

    public boolean isAt(int posA, int posB);

    public int earliestPosition(DocumentTask task);
    public int latestPosition(DocumentTask task);

    public Range newRange(int posA, int posB);
    /**
     * first and last are given in search order; an implementation may store them swapped, as
     * BackwardModel does.
     */
    public Range setRange(Range range, int first, int last);
    public Range setMatchRange(Range positions, int left, int contentLength);

    public int earliest(int posA, int posB);
    public int latest(int posA, int posB);

    public int firstEnd(Range range);
    public int lastEnd(Range range);

    public int moveBy(int pos, int offset);
    public int distance(int posA, int posB);
    public boolean validSubListIndices(TokenList tl, int first, int last);
    public int forwardBorderId(int tokenPos);
    public int backwardBorderId(int tokenPos);

    public int fromForwardBorderPos(int borderPos);
    public int fromBackwardBorderPos(int borderPos);
    public String getRuleText();
    public boolean earlierThanContent(Task task);
    public boolean laterThanContent(Task task);

    /** Return the landmark for turning in to a template. */
    public Landmark templateLandmark(Landmark left, Landmark right);
    public Transition initialTransition();
}
