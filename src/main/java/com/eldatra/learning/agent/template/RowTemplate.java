package com.eldatra.learning.agent.template;

import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.template.LCSTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a row template using LCS (longest common subsequence) approach.
 */
public class RowTemplate {

    private LCSTemplate m_template;

    private List m_data;

    private int m_totalTokens;

    /**
     * Creates the specified row template.
     * 
     * @param tokens tokens containing the rows.
     * @param rows row start offsets into tokens.
     */
    public RowTemplate(BasicList tokens, List rows) {

        build(tokens, rows);
    }

    /**
     * @return
     */
    public LCSTemplate getTemplate() {

        return m_template;
    }

    /**
     * @return
     */
    public List getData() {

        return m_data;
    }

    /**
     * Gets the implied coverage value.
     * 
     * @return
     */
    public double getCoverage() {

        // Example: a 4-token template with 5 rows over 40 tokens gives 4 × 4 / 40 = 0.4. With no
        // tokens, the double division yields NaN or Infinity rather than throwing.
        return (double) m_template.size() * (m_data.size() - 1) / m_totalTokens;
    }

    /**
     * @param rows row start offsets; sorted in place.
     */
    private void build(BasicList tokens, List rows) {

        m_template = new LCSTemplate();

        // Sorts the caller's list in place; entries must be Integer offsets.
        Collections.sort(rows);

        // build template
        for (int i = 0; i < rows.size() - 1; i++) {
            // Only rows whose end is known from the next offset train the template, so the last
            // row never does.
            int start = ((Integer) rows.get(i)).intValue();
            int end = ((Integer) rows.get(i + 1)).intValue();
            m_template.match(tokens.subList(start, end));
        }

        m_data = new ArrayList();
        m_totalTokens = 0;

        // send rows to template to get slots
        int maxRow = 0;
        for (int i = 0; i < rows.size(); i++) {

            int start = ((Integer) rows.get(i)).intValue();

            // the last row extends up to 1.5 times the longest row seen so far
            int end = i + 1 < rows.size() ? ((Integer) rows.get(i + 1)).intValue() : Math.min(tokens.size(), start +
                    maxRow * 3 / 2);

            // maxRow is updated after end is computed, so the last row uses the longest preceding
            // row. Example: rows 0, 10 and 25 over 100 tokens end the last row at min(100, 25 +
            // 15*3/2) = 47. A single row gets maxRow 0 and is empty.
            if (maxRow < end - start) {
                maxRow = end - start;
            }
            m_totalTokens += end - start;
            // The flag is false only for the last row, whose end is estimated.
            m_data.add(m_template.getSlots(tokens.subList(start, end), i + 1 < rows.size()));
        }
    }

}
