package com.eldatra.learning.laststretch.rulesearch;

/** A document position together with the type of its document.
  */
public class DocumentPositionWithType
{
    /**
     * Type codes: 0 positive, 1 negative, 2 soft negative; the constructor does not check them.
     */
    public static final int TYPE_POSITIVE = 0;
    public static final int TYPE_NEGATIVE = 1;
    public static final int TYPE_SOFTNEGATIVE = 2;

    private int m_type;
    private DocumentPosition m_pos;

    public DocumentPositionWithType(DocumentPosition pos, int type) {
        m_pos = pos; m_type = type;
    }

    public Object getTaskId() { return m_pos.getTaskId(); }

    public DocumentPositionWithType advance(Landmark landmark) {
        return new DocumentPositionWithType(m_pos.advance(landmark), m_type);
    }

    public boolean deadend() {
        // only positives stop the search.
        if (getType() == TYPE_POSITIVE)
            return m_pos.deadend();
        else return false;
    }

    /** True if the document state represents a matching document.
      */
    public boolean reachedGoal() {
        switch (getType()) {
        case TYPE_POSITIVE:
            return m_pos.reachedGoal();
        case TYPE_NEGATIVE:
            // it only reaches the "goal" if it's too far ahead to ever get the positive right.
            return m_pos.deadend();
        case TYPE_SOFTNEGATIVE:
            // Soft negatives never block the goal; softNegativeMatches reports them separately.
            return true;
        // Reached only for a type outside 0 to 2.
        default: throw new Error("bad type.");
        }
    }

    /** True if the document state represents a matching soft-negative.
      */
    public boolean softNegativeMatches() {
        // A soft negative matches while its position is still inside the document.
        return getType() == TYPE_SOFTNEGATIVE && !m_pos.deadend();
    }

    public int getType() { return m_type; }
    public int position()  {
        return m_pos.position();
    }

    /** Returns the DocumentTask used in the current state.
      */
    public DocumentTask getTask() { return m_pos.getTask(); }

    public String toString() {
        // "0" marks a soft negative.
        return (getType() == TYPE_POSITIVE ? "+" : getType() == TYPE_NEGATIVE ? "-" : "0") + '[' + m_pos.toString() + ']';
    }
}
