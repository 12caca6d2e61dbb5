/*
 * Merges rows read under different header lists into one table whose columns are every name seen
 * so far. getColumnIndex gives each name a fixed position the first time it appears. union then
 * widens each incoming row to that layout, leaving null where a header lacks a column. column
 * reads one column back, dropping nulls.
 */
package com.eldatra.learning.automaticmarkup.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Table {
    /**
     * Keeps each name's position in m_columns. The two grow together, and a position never changes
     * once given.
     */
    private HashMap m_columnIndices = new HashMap();

    private ArrayList m_columns = new ArrayList();

    /**
     * Each row is a list of cells aligned to column positions. Rows added before later columns
     * appeared stay shorter.
     */
    private ArrayList m_rows = new ArrayList();

    public void union(ArrayList columns, ArrayList rows)
    {
        // Find the indices of all the columns
        int maxCol = -1;
        // Registering every header first yields maxCol, the width new rows need. For example, with
        // a and b known, headers b and c get 1 and 2, so maxCol is 2.
        for (Iterator it = columns.iterator(); it.hasNext(); )
        {
            int i = getColumnIndex((String) it.next());
            if (i > maxCol)
            {
                maxCol = i;
            }
        }
        // Now add the rows
        for (int i = 0; i < rows.size(); i++)
        {
            ArrayList newRow = new ArrayList();
            for (int j = 0; j <= maxCol; j++)
            {
                newRow.add(null);
            }
            for (int j = 0; j < ((ArrayList) rows.get(i)).size(); j++)
            {
                // Value j goes to the column named by header j. In the example, row [1, 2] becomes
                // [null, 1, 2].
                newRow.set(getColumnIndex((String)columns.get(j)),
                    ((ArrayList) rows.get(i)).get(j));
            }
            m_rows.add(newRow);
        }
    }

    // Find the index of a column with the given name. If it doesn't exist
    // yet, then create it.
    private int getColumnIndex(String colName)
    {
        Integer i = (Integer)m_columnIndices.get(colName);
        if (i == null)
        {
            m_columns.add(colName);
            // The new position is the size after the add minus one, so the first name gets 0.
            m_columnIndices.put(colName, i = new Integer(m_columns.size() - 1));
        }
        return i.intValue();
    }

    public int rows()
    {
        return m_rows.size();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = m_columns.iterator(); it.hasNext(); )
        {
            sb.append(it.next() + "\t");
        }
        sb.append("\n");
        for (int i = 0; i < m_rows.size(); i++)
        {
            ArrayList row = (ArrayList) m_rows.get(i);
            for (Iterator it = row.iterator(); it.hasNext(); )
            {
                // Null cells print as "null", and shorter rows end before the header does.
                sb.append(it.next() + "\t");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * An unknown name is registered as a new, empty column, so the result is empty. Skipped cells
     * mean positions in the result need not match row numbers.
     */
    public ArrayList column(String colName)
    {
        ArrayList l = new ArrayList(m_rows.size());
        int c = getColumnIndex(colName);
        for (int i = 0; i < m_rows.size(); i++)
        {
            String s = cell(c, i);
            if (s != null)
            {
                l.add(s);
            }
        }
        return l;
    }

    // Get the value of the cell in column c of row r, or null if that row
    // is too short
    private String cell(int c, int r)
    {
        ArrayList row = (ArrayList) m_rows.get(r);
        return (String) (c < row.size() ? row.get(c) : null);
    }
}
