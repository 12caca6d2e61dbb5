/*
 * Three helpers each train a template on every document in a list, then extract slots from each
 * document and total the token counts in a TemplateInfo. All training happens in a first pass,
 * before any slot is extracted. The helpers differ in the template used and in how a document
 * without slots is handled: the classifying variant leaves it out of slots and slotTokenCount,
 * while the LCS variant stores null and counts all of its tokens as slot tokens.
 */
package com.eldatra.learning.core.template;

import com.eldatra.learning.core.common.BasicList;

import java.util.ArrayList;
import java.util.List;

/**
 * Template generation and slot extraction helpers
 */

public class TemplateUtil {
    /**
     * Builds a template over all documents and gets the slots of each document
     */
    public static TemplateInfo buildTemplateAndGetSlots(BasicList documents) {
        TemplateInfo ti = new TemplateInfo();
        ti.template = new Template();
        for (int i = 0; i < documents.size(); i++) {
            ti.template.add((BasicList) documents.get(i));
        }
        ti.slots = new ArrayList();
        for (int i = 0; i < documents.size(); i++) {
            BasicList doc = (BasicList) documents.get(i);
            ti.docCount++;
            ti.totalTokenCount += doc.size();
            Template.BandedList bl = ti.template.getSlots(doc);
            ti.slotTokenCount += bl.totalBandLength();
            ti.slots.add(bl);
        }
        return ti;
    }

    /**
     * Builds classifying template and gets slots of all documents that match
     * this template
     */
    public static TemplateInfo buildClassifyingTemplateAndGetSlots(
            BasicList documents) {
        TemplateInfo ti = new TemplateInfo();
        ClassifyingTemplate ct = new ClassifyingTemplate();
        for (int i = 0; i < documents.size(); i++) {
            ct.add((BasicList) documents.get(i));
        }
        ti.slots = new ArrayList();
        ti.template = ct.getTemplate();
        // docCount and totalTokenCount include every document, but slots gets entries only for
        // matching ones, so its indexes need not line up with the documents.
        for (int i = 0; i < documents.size(); i++) {
            BasicList doc = (BasicList) documents.get(i);
            ti.docCount++;
            ti.totalTokenCount += doc.size();
            Template.BandedList bl = ti.template.getSlots(doc);
            if (bl != null) {
                ti.slotTokenCount += bl.totalBandLength();
                ti.slots.add(bl);
            }
        }
        return ti;
    }

    public static TemplateInfo buildLCSTemplateAndGetSlots(BasicList documents) {
        TemplateInfo ti = new TemplateInfo();
        LCSTemplate t = new LCSTemplate();
        for (int i = 0; i < documents.size(); i++) {
            t.match((BasicList) documents.get(i));
        }
        ti.slots = new ArrayList();
        for (int i = 0; i < documents.size(); i++) {
            BasicList doc = (BasicList) documents.get(i);
            ti.docCount++;
            ti.totalTokenCount += doc.size();
            Template.BandedList bl = t.getSlots(doc);
            // A null entry is kept at the document's index and its tokens count entirely as slot
            // tokens, which lowers coverage; template stays null in this variant.
            ti.slotTokenCount += (bl == null ? doc.size() : bl
                    .totalBandLength());
            ti.slots.add(bl);
        }
        return ti;
    }

    public static class TemplateInfo {
        public Template template;

        public List slots; // of Template.BandedList

        public int docCount;

        public int totalTokenCount;

        public int slotTokenCount;

        /**
         * Fraction of tokens outside slots; e.g. 200 tokens with 50 in slots gives 0.75, and the
         * result is 1.0 when no tokens were counted.
         */
        public double coverage() {
            return totalTokenCount > 0 ? (totalTokenCount - slotTokenCount)
                    / (double) totalTokenCount : 1.0d;
        }

        public String toString() {
            return "total=" + totalTokenCount + " slot=" + slotTokenCount
                    + " coverage=" + coverage();
        }
    }

    public static List bandedListToList() {
        return null;
    }

}
