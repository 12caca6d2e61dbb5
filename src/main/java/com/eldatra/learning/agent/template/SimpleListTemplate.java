/*
 * Learns a list layout from example token sequences whose row start offsets are given, keeping one
 * template for the header before the first row, one for the rows and one for the footer from the
 * last row offset on. add feeds each example into the three templates. getSlots matches the header
 * from the left and the footer from the right, treats the span between them as the list area, and
 * walks the row template across it one row at a time. It returns bands labelled "h.",
 * "l.<row>.<slot>" and "f.". main reads example files and their offsets from the arguments and
 * prints the slots found in the last file read.
 */
package com.eldatra.learning.agent.template;

import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.template.Template;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SimpleListTemplate {

    private Template m_header;

    private Template m_footer;

    private Template m_row;

    /**
     * Default constructor.
     */
    public SimpleListTemplate() {

        m_header = new Template();
        m_footer = new Template();
        m_row = new Template();
    }

    /**
     * @param l
     * @param rows row start offsets
     */
    public void add(BasicList l, List rows) {

        if (rows.size() == 0) {
            throw new Error("no rows?");
        }
        int listBegin = ((Integer) rows.get(0)).intValue();
        // The last offset starts the footer, not a row. Example: offsets 10, 20, 30 on 50 tokens
        // give header 0..10, rows 10..20 and 20..30, and footer 30..50.
        int listEnd = ((Integer) rows.get(rows.size() - 1)).intValue();

        m_header.add(l.subList(0, listBegin));
        m_footer.add(l.subList(listEnd, l.size()));

        for (int i = 0; i < rows.size() - 1; i++) {
            int rowBegin = ((Integer) rows.get(i)).intValue();
            int rowEnd = ((Integer) rows.get(i + 1)).intValue();
            m_row.add(l.subList(rowBegin, rowEnd));
        }
    }

    /**
     * @param l
     * @return
     */
    public Template.BandedList getSlots(BasicList l) {

        final Template.BandedList header = m_header.getSlots(l);
        if (header == null)
            return null;

        // The footer is matched rightmost so that it anchors to the end of the document.
        final Template.BandedList footer = m_footer.getSlotsRightmost(l);
        if (footer == null)
            return null;

        final Template.BandedList all = new Template.BandedList(l);
        for (int i = 0; i < header.size() - 1; i++) {
            Template.BandedList.Band b = header.getBand(i);
            all.add("h." + i, b.left, b.right);
        }

        // The final header band is the unmatched rest after the header, so its left edge is where
        // the list begins. The first footer band ends where the list ends.
        int listBegin = header.getBand(header.size() - 1).left;
        int listEnd = footer.getBand(0).right;

        BasicList rows = l.subList(listBegin, listEnd);
        Template.BandedList row = m_row.getSlots(rows);
        int ri = 0;
        while (row != null) {

            for (int i = 0; i < row.size() - 1; i++) {
                Template.BandedList.Band b = row.getBand(i);
                all.add("l." + ri + "." + i, listBegin + b.left, listBegin + b.right);
            }
            // The row template's last band is the text after one row, so its left edge, relative
            // to the list start, is where the next row begins. An offset of zero means no progress
            // and ends the loop.
            int nextRowOffset = row.getBand(row.size() - 1).left;

            if (nextRowOffset > 0) {
                listBegin = listBegin + nextRowOffset;
                rows = l.subList(listBegin, listEnd);
                row = m_row.getSlots(rows);
                ri++;
            } else {
                row = null;
            }
        }

        // Whatever the rows did not consume, up to the footer, becomes band "f.0".
        all.add("f.0", listBegin, listEnd);
        for (int i = 1; i < footer.size(); i++) {
            Template.BandedList.Band b = footer.getBand(i);
            all.add("f." + i, b.left, b.right);
        }

        return all;
    }

    /**
     * @return
     */
    public int size() {

        return m_header.size() + m_row.size() + m_footer.size();
    }

    /**
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {

        final SimpleListTemplate t = new SimpleListTemplate();
        int state = 0;
        BasicList tokens = null;
        List rows = null;

        final TokenizationContext tokenizationContext = TokenizationContext.newInstance("Stalker", "Stalker");

        // Each file path is followed by its row offsets, and "," adds that example to the
        // template.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(",")) {
                t.add(tokens, rows);
                state = 0;
            } else if (state == 0) {
                tokens = new DefaultElsyDoc(new File(args[i]), tokenizationContext);
                rows = new ArrayList();
                state = 1;
            } else if (state == 1) {
                rows.add(new Integer(args[i]));
            }
        }
        System.out.println(t.getSlots(tokens));
    }
}
