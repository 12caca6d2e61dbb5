package com.eldatra.wrap.extract.rules;

import com.eldatra.tokenization.api.TokenList;

import java.util.ArrayList;
import java.util.List;

/**
 * An extraction rule: a begin rule and an end rule, each moving a cursor through a window of
 * tokens. Cursors are borders: cursor c lies just before token c. A window is given by its
 * exclusive bounds left and right; its tokens are left+1..right-1.
 */
public abstract class AbstractRule {

  /**
   * Applies the begin rule (end false) or the end rule (end true) to the window (left, right).
   *
   * @return the cursor reached, or -1 when the rule fails
   */
  public abstract int apply(boolean end, TokenList tokens, int left, int right);

  /**
   * The item in the parent tokens first..last: the begin cursor b, then the end cursor e in the
   * window (b-1, last+1).
   *
   * @return the item's first and last token, or null when it is absent
   */
  public int[] item(TokenList tokens, int first, int last) {
    int b = apply(false, tokens, first - 1, last + 1);
    if (b < 0) {
      return null;
    }
    int e = apply(true, tokens, b - 1, last + 1);
    return (e <= b) ? null : new int[] {b, e - 1};
  }

  /**
   * The rows of the list tokens first..last, in document order, as int[] {first, last}. Row 0
   * begins at first; the begin rule, run from a row's begin to the list's end, gives the next
   * row's begin while it advances. The last row ends with the list; each other row ends where the
   * end rule, run from its begin to the next row's end, stops, at most at the next row's begin.
   * These are the windows the rules were learned on.
   */
  public List rows(TokenList tokens, int first, int last) {
    List begins = new ArrayList();
    for (int b = first; b <= last; ) {
      begins.add(new Integer(b));
      int next = apply(false, tokens, b - 1, last + 1);
      if (next <= b) {
        break;
      }
      b = next;
    }
    List rows = new ArrayList();
    int nextBegin = last + 1;
    int nextEnd = last + 1;
    for (int k = begins.size() - 1; k >= 0; k--) {
      int b = ((Integer) begins.get(k)).intValue();
      int e = nextEnd;
      if (k < begins.size() - 1) {
        e = apply(true, tokens, b - 1, nextEnd);
        if ((e < 0) || (e > nextBegin)) {
          e = nextBegin;
        }
      }
      if (e > b) {
        rows.add(0, new int[] {b, e - 1});
      }
      nextBegin = b;
      nextEnd = e;
    }
    return rows;
  }
}
