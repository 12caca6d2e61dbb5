/*
 * Stand-in for the unavailable native learner library StalkerJavaLayer: StalkerJavaLayer.c hands
 * each learner of com.eldatra.learning.stalker.core.StalkerProxy on to learn() here.
 */
import com.eldatra.learning.stalker.core.TrainingCase;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TextMatcher;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Learns, from the positive training cases it is given, the simplest landmark rule that holds on
 * all of them, as rule text in the language that BeginEndRule.getRuleText writes.
 */
public class StalkerJavaLayer {

  /** Longest landmark tried, in tokens. */
  private static final int MAX_LENGTH = 8 ;

  private static final String LS = System.getProperty("line.separator") ;

  /**
   * An item case begins at its concept start and ends after its concept end, in its parent. An
   * iteration case (TrainingCases.addConsecutiveRows) starts at the first row's begin and both
   * rules search from there: begin finds the second row's begin, end finds the first row's end.
   * Backward landmarks are tried for items only: a row's window ends at its list's end. Null when
   * there is no case or no landmark holds on every case.
   */
  public static String learn(byte[][] docs, TrainingCase[] cases, boolean backward,
      boolean iteration) {
    if (cases.length == 0) {
      return null ;
    }
    TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker") ;
    TokenList[] tokens = new TokenList[docs.length] ;
    for (int i = 0; i < docs.length; ++i) {
      // Page.getContents encodes with the default charset too
      tokens[i] = ctx.tokenize(new String(docs[i])) ;
    }
    // each case: page, exclusive window bounds, cursor the rule must reach
    int[][] begin = new int[cases.length][] ;
    int[][] end = new int[cases.length][] ;
    for (int i = 0; i < cases.length; ++i) {
      TrainingCase c = cases[i] ;
      begin[i] = new int[] { c.m_fileIndex, c.m_parentStart - 1, c.m_parentEnd + 1, c.m_conceptStart } ;
      end[i] = new int[] { c.m_fileIndex, (iteration ? c.m_parentStart : c.m_conceptStart) - 1,
          c.m_parentEnd + 1, c.m_conceptEnd + 1 } ;
    }
    String beginRule = landmark(ctx, tokens, begin, backward && !iteration, true) ;
    String endRule = landmark(ctx, tokens, end, backward && !iteration, false) ;
    if (beginRule == null || endRule == null) {
      return null ;
    }
    return "begin [" + LS + "  " + beginRule + LS + "] end [" + LS + "  " + endRule + LS + "]" + LS ;
  }

  /**
   * The start or end of the parent, else the shortest landmark taken around the goal of the first
   * case; context (before a begin, after an end) is preferred to content, forward to backward.
   */
  private static String landmark(TokenizationContext ctx, TokenList[] tokens, int[][] cases,
      boolean backward, boolean begin) {
    boolean start = true, stop = true ;
    for (int i = 0; i < cases.length; ++i) {
      start &= cases[i][3] == cases[i][1] + 1 ;
      stop &= cases[i][3] == cases[i][2] ;
    }
    if (start) {
      return "jump(0)" ;
    }
    if (stop) {
      return "forward(\\$)jump(-1)" ;
    }
    int[] ref = cases[0] ;
    for (int k = 1; k <= MAX_LENGTH; ++k) {
      for (int n = 0; n <= k; ++n) {
        int before = begin ? k - n : n ;
        int from = ref[3] - before ;
        if (from <= ref[1] || from + k > ref[2]) {
          continue ;
        }
        String[] texts = new String[k] ;
        List matchers = new ArrayList() ;
        for (int t = 0; t < k; ++t) {
          texts[t] = tokens[ref[0]].getToken(from + t).getText() ;
          matchers.add(new TextMatcher(texts[t], true)) ;
        }
        String text = ctx.getTokenizer().matchersToString(matchers).replace(")", "\\)") ;
        if (holds(tokens, cases, texts, before, false)) {
          return "forward(" + text + ")" + (k > before ? "jump(-" + (k - before) + ")" : "") ;
        }
        if (backward && holds(tokens, cases, texts, before, true)) {
          return "backward(" + text + ")" + (before > 0 ? "jump(" + before + ")" : "") ;
        }
      }
    }
    return null ;
  }

  /**
   * True if, in every case, the first match of texts from the window's start (or the last one
   * before its end) begins 'before' tokens ahead of the goal.
   */
  private static boolean holds(TokenList[] tokens, int[][] cases, String[] texts, int before,
      boolean backward) {
    for (int i = 0; i < cases.length; ++i) {
      int[] c = cases[i] ;
      int k = texts.length, found = -1 ;
      for (int s = backward ? c[2] - k : c[1] + 1; found < 0 && s > c[1] && s + k <= c[2];
           s += backward ? -1 : 1) {
        found = s ;
        for (int t = 0; t < k && found >= 0; ++t) {
          if (!tokens[c[0]].getToken(s + t).getText().equals(texts[t])) {
            found = -1 ;
          }
        }
      }
      if (found < 0 || found + before != c[3]) {
        return false ;
      }
    }
    return true ;
  }
}
