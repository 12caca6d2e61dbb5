/*
 * Learns a token template by folding each document into a longest common subsequence, then aligns
 * documents against it. m_lcs holds the common tokens; m_slot, one cell longer, marks where
 * variable content may sit, with cell i before token i and the last cell after the final token.
 * match builds both, getSlots and matches align a document to them, and getStripes splits the
 * template into runs of fixed tokens.
 */
package com.eldatra.learning.core.template;

import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.common.ListWrapper;
import com.eldatra.learning.core.common.Util;
import com.eldatra.learning.core.stdalgo.longestcommonsequence.LCS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LCSTemplate {
    private List m_lcs;
    private boolean[] m_slot;

    public LCSTemplate() {
      m_lcs = null;
    }

    /**
     * The source must already have matched a document, since both of its fields are copied.
     */
    public LCSTemplate(LCSTemplate t) {
      m_lcs = new ArrayList(t.m_lcs);
      m_slot = new boolean[t.m_slot.length];
      System.arraycopy(t.m_slot, 0, m_slot, 0, t.m_slot.length);
    }

    public LCSTemplate(List a_lcs, boolean[] a_slot) {
      m_lcs = new ArrayList(a_lcs);
      m_slot = new boolean[a_slot.length];
      System.arraycopy(a_slot, 0, m_slot, 0, a_slot.length);
    }

    public boolean matches(BasicList tokens) {
      List uncovered = getUncovered(tokens);
      return uncovered != null;
    }

    public int size() {
      return m_lcs.size();
    }

    public List[] getStripes() {
      if((m_lcs == null) || (m_slot == null))
        return null;

      int lPtr = 0, sPtr = 0;
      List curList, masterList = new ArrayList();
      // Each pass opens a stripe with the next template token and extends it while no slot
      // intervenes; tokens [a,b,c] with slots [F,F,T,F] give stripes [a,b] and [c].
      while(sPtr < m_slot.length - 1) {
        // initial slot cell
        if(sPtr < m_slot.length) {
          curList = new ArrayList();

          // template content cell
          if(sPtr < m_slot.length) {
            curList.add(m_lcs.get(lPtr++));
            sPtr++;
          }
          while((sPtr < m_slot.length) && !m_slot[sPtr] && (lPtr < m_lcs.size())) {
            curList.add(m_lcs.get(lPtr++));
            sPtr++;
          }

          if(curList.size() > 0)
            masterList.add(curList);
        }
      }

      List[] stripeList = null;
      if(masterList.size() > 0) {
        Object[] objList = masterList.toArray();
        stripeList = new List[objList.length];
        for(int i = 0; i < objList.length; i++)
          stripeList[i] = (List)objList[i];
      }
      return stripeList;
    }

    // return null if the doc doesn't cover the existing pattern
    private List getUncovered(BasicList tokens) {
      if(m_lcs == null)
        return null;

      int i0 = 0, i1 = 0;
      List uncovered = new ArrayList();
      List current = new ArrayList();
      // Greedily matches template tokens in order, collecting the unmatched tokens between them;
      // template [a,c] and tokens [a,x,c,y] give [[],[x],[y]].
      while((i0 < m_lcs.size()) && (i1 < tokens.size())) {
        if(m_lcs.get(i0).equals(tokens.get(i1))) {
          i0++;
          uncovered.add(current);
          current = new ArrayList();
        }
        else
          current.add(tokens.get(i1));
        i1++;
      }

      // Not every template token was found in order, so the document does not fit.
      if(i0 < m_lcs.size())
        return null;

      while(i1 < tokens.size())
        current.add(tokens.get(i1++));
      uncovered.add(current);

      return uncovered;
    }

    public BasicList getLCS() {
      return new ListWrapper(m_lcs);
    }

    public Template.BandedList getSlots(BasicList tokens) {
      return getSlots(tokens, true);
    }

    public Template.BandedList getSlots(BasicList tokens, boolean full) {
      if(m_lcs == null)
        return null;

      Template.BandedList slots = new Template.BandedList(tokens);

      int iToken = 0;
      for(int i = 0; i < m_lcs.size(); i++) {
        Object lcsObj = m_lcs.get(i);
        // A slot before this token lets any run of tokens precede it; the run's start and the
        // matched token's index are recorded.
        if(m_slot[i]) {
          int start = iToken;
          while((iToken < tokens.size()) && !lcsObj.equals(tokens.get(iToken)))
            iToken++;
          // With full false, the bands found so far are returned instead of null.
          if(iToken == tokens.size())
            return full ? null : slots;
          slots.add(start, iToken);
        }
        else
        if((iToken >= tokens.size()) || !lcsObj.equals(tokens.get(iToken)))
          return full ? null : slots;
        iToken++;
      }

      // The final cell decides whether trailing tokens form a band or must be absent.
      if(m_slot[m_lcs.size()])
        slots.add(iToken, tokens.size());
      else
      if(iToken != tokens.size())
        return full ? null : slots;
      return slots;
    }

    public void match(BasicList tokens) {
      if(m_lcs == null) {
        m_lcs = tokens.toList();
        m_slot = new boolean[m_lcs.size()+1];
      }
      else {
        // The new common tokens are then walked in both the old template and the document to
        // decide where slots now fall.
        List newLCS = LCS.algC(m_lcs, tokens.toList());

        boolean[] newSlot = new boolean[newLCS.size()+1];
        boolean skippedContent, nextSkippedContent = m_slot[0];
        int iLcs = 0, iToken = 0;
        // Template [a,b,c] with no slots against [a,x,c] gives [a,c]; reaching c skips b and x, so
        // the slots become [F,T,F].
        for(int i = 0; i < newLCS.size(); i++) {
          Object newObj = newLCS.get(i);
          skippedContent = nextSkippedContent;

          // Old template tokens dropped from the subsequence mean content varied here, so a slot
          // is set.
          while(!newObj.equals(m_lcs.get(iLcs))) {
            iLcs++;
            skippedContent = true;
          }
          iLcs++;
          // Carries the old slot flag before the next kept token into the next step.
          nextSkippedContent = m_slot[iLcs];

          while(!newObj.equals(tokens.get(iToken))) {
            iToken++;
            skippedContent = true;
          }
          iToken++;

          newSlot[i] = skippedContent;
        }
        // The trailing slot is set when either sequence has leftover tokens or the old template
        // already had one.
        newSlot[newLCS.size()] = ((iLcs < m_lcs.size()) || (iToken < tokens.size()) || m_slot[m_slot.length-1]);

        m_lcs = newLCS;
        m_slot = newSlot;
      }
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append('['); 
      for(Iterator it = m_lcs.iterator(); it.hasNext(); ) {
        sb.append(' ');
        sb.append(it.next());
      }
      sb.append(']');
      return sb.toString();
    }

    public static void main(String[] args) throws Exception {
      LCSTemplate t = new LCSTemplate();
      for(int i = 0; i < args.length; i++)
        t.match(new ListWrapper(Util.tokenizeWithRegex(args[i])));

      System.out.println("Template=" + t);
      System.out.println();

      System.out.print("Stripes = [");
      List[] stripeList = t.getStripes();
      for(int i = 0; i < stripeList.length; i++) {
        if(i > 0)
          System.out.print(", ");
        for(int j = 0; j < stripeList[i].size(); j++)
          System.out.print(stripeList[i].get(j));
      }
      System.out.println("]");
      System.out.println();

      for(int i = 0; i < args.length; i++) {
        System.out.println("slots of " + args[i]);
        Template.BandedList bl = t.getSlots(new ListWrapper(Util.tokenizeWithRegex(args[i])));
        System.out.println(bl);
        System.out.println();
      }
    }

}
