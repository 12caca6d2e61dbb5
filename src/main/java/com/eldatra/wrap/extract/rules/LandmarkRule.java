package com.eldatra.wrap.extract.rules;

import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.api.TokenMatcher;
import com.eldatra.wrap.extract.core.PositionMatcher;

import java.util.List;

/**
 * A begin rule and an end rule, each a list of disjuncts; a disjunct is a list of Steps. The
 * first disjunct, in order, that does not fail gives the rule's cursor.
 */
public class LandmarkRule extends AbstractRule {
  private List m_begin;

  private List m_end;

  public LandmarkRule(List begin, List end) {
    m_begin = begin;
    m_end = end;
  }

  public int apply(boolean end, TokenList tokens, int left, int right) {
    List disjuncts = end ? m_end : m_begin;
    for (int i = 0; i < disjuncts.size(); i++) {
      List steps = (List) disjuncts.get(i);
      // A disjunct that begins with a backward landmark starts at the right bound, any other
      // at the window's first token.
      int c = ((Step) steps.get(0)).m_backward ? right : left + 1;
      for (int j = 0; (j < steps.size()) && (c >= 0); j++) {
        c = ((Step) steps.get(j)).advance(tokens, c, left, right);
      }
      if (c >= 0) {
        return c;
      }
    }
    return -1;
  }

  /**
   * One step of a disjunct: a landmark (matchers in document order, with a lookahead) or a jump.
   */
  public static class Step {
    private List m_matchers;

    private boolean m_backward;

    private int m_jump;

    /**
     * A landmark; the lookahead is the number of its trailing (forward) or leading (backward)
     * matchers that only give context.
     */
    public Step(boolean backward, List matchers, int lookAhead) {
      m_backward = backward;
      m_matchers = matchers;
      m_jump = lookAhead;
    }

    /**
     * A jump of the cursor by n tokens.
     */
    public Step(int n) {
      m_jump = n;
    }

    /**
     * forward: the first match at or after c leaves the cursor after its content; backward:
     * the last match ending before c leaves it at its content's first token.
     *
     * @return the new cursor, or -1 when there is no match
     */
    int advance(TokenList tokens, int c, int left, int right) {
      if (m_matchers == null) {
        c += m_jump;
        return ((c > left) && (c <= right)) ? c : -1;
      }
      int k = m_matchers.size();
      int content = k - m_jump;
      if (!m_backward) {
        // Only a position matcher matches at the right bound, so a last one may sit there; the
        // cursor may not pass the bound.
        for (int i = Math.max(c, left + 1); (i + content <= right) && (i + k - 1 <= right); i++) {
          if (matchesAt(tokens, i, left, right)) {
            return i + content;
          }
        }
      } else {
        for (int e = Math.min(c, right) - 1; e - k + 1 > left; e--) {
          if (matchesAt(tokens, e - k + 1, left, right)) {
            return e - content + 1;
          }
        }
      }
      return -1;
    }

    private boolean matchesAt(TokenList tokens, int start, int left, int right) {
      for (int j = 0; j < m_matchers.size(); j++) {
        Object m = m_matchers.get(j);
        int x = start + j;
        if (m instanceof PositionMatcher) {
          if (((PositionMatcher) m).match(x, left, right) < 0) {
            return false;
          }
        } else if ((x <= left) || (x >= right)
          || !((TokenMatcher) m).matches((MatchableToken) tokens.getToken(x))) {
          return false;
        }
      }
      return true;
    }
  }
}
