package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Range;

/** Points to a position in the document between a Backward match border character
    and a forward match border character.
*/
public class DocumentPosition
{
    private DocumentTask m_task;
    private int m_position;
    private final DirectionModel m_dirModel;

    public DocumentPosition(DirectionModel dirModel, DocumentTask task) {
         // Starts at the forward border of the earliest position.
         this(dirModel, task, dirModel.forwardBorderId(dirModel.earliestPosition(task)));
    }
    private DocumentPosition(DirectionModel dirModel, DocumentTask task, int position) {
        m_dirModel = dirModel;
        m_task = task;
        m_position = position;
    }

    public DocumentPosition advance(Landmark landmark) {
        // Matches from the current border up to the latest position, inside the parent range.
        Range r = landmark.firstMatch(
            m_task.tokens(), m_position, m_dirModel.latestPosition(m_task), m_task.parentRange());
        int newPos;
        if (r == null) {
            // failed to make a move.
            // make a valid position past the end of the document, and return it.
            newPos = m_dirModel.moveBy(m_dirModel.latestPosition(m_task), 1);
        } else
            // start looking again at the last backward border of the landmark.
            newPos = m_dirModel.lastEnd(r);
        // Every move returns a new object; no instance is ever changed, so positions can be shared
        // between states.
        return new DocumentPosition(m_dirModel, m_task, newPos);
    }

    public int position()  {
        return m_position;
    }
    public boolean reachedGoal() {
        // Only landing exactly on the target counts; moving past it does not.
        return m_position == m_task.getGTarget();
    }

    /** Is my position at or past the end of the document?
    */
    public boolean deadend() {
        int pastTheEnd = m_dirModel.forwardBorderId(m_dirModel.latestPosition(m_task));
        return (m_dirModel.isAfterOrAt(m_position, pastTheEnd));
    }

    public Object getTaskId() { return m_task.getTaskId(); }

    /** Returns the DocumentTask used in the current state.
      */
    public DocumentTask getTask() { return m_task; }

    public String toString() {
        return m_dirModel.earliestPosition(m_task) + "->" + Integer.toString(m_position);
    }
}
