package com.eldatra.wrap.extract.parser;

import com.eldatra.tokenization.api.Tokenizer;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.extract.core.PositionMatcher;
import com.eldatra.wrap.extract.rules.AbstractRule;
import com.eldatra.wrap.extract.rules.DataRuleException;
import com.eldatra.wrap.extract.rules.InvalidRuleException;
import com.eldatra.wrap.extract.rules.LandmarkRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the rule text that the rule learner writes:
 *
 * <pre>
 * rule  := [ "begin" "[" disj "]" ] [ "end" "[" disj "]" ]      (at least one of them)
 * disj  := seq ( " or " seq )*
 * seq   := step ( step )*
 * step  := ( "forward" | "backward" ) "(" matcher text ")" [ jump ]  |  jump
 * jump  := "jump" "(" [ "-" | "+" ] digits ")"
 * </pre>
 *
 * Whitespace (space, tab, CR, LF) may stand between the parts, and " or " needs it on both
 * sides. In the matcher text "\)" stands for ")" and every other "\" keeps the character after
 * it; the text then goes to the tokenizer's stringToMatchers, with "\$" the end of the parent. A
 * jump right after a landmark is its lookahead: jump(-k) forward, jump(k) backward, with k at most
 * the number of matchers. A missing begin rule is jump(0), the parent's begin; a missing end rule
 * is forward(\$)jump(-1), the parent's end.
 */
public class ExtractionParser {
  private String m_text;

  private int m_pos;

  private Tokenizer m_tokenizer;

  private ExtractionParser(String text, Tokenizer tokenizer) {
    m_text = text;
    m_tokenizer = tokenizer;
  }

  /**
   * @throws DataRuleException when the text does not parse
   */
  public static AbstractRule createRule(String ruleText, TokenizationContext ctx) {
    try {
      return tryCreateRule(ruleText, ctx);
    } catch (InvalidRuleException e) {
      throw new DataRuleException(e.getMessage(), e);
    }
  }

  /**
   * @throws InvalidRuleException with a message that tells where and what was expected
   */
  public static AbstractRule tryCreateRule(String ruleText, TokenizationContext ctx)
    throws InvalidRuleException {
    ctx.getTokenizer().registerMatcher("$", PositionMatcher.getEndOfParentInstance());
    return new ExtractionParser(ruleText, ctx.getTokenizer()).rule();
  }

  private AbstractRule rule() throws InvalidRuleException {
    List begin = block("begin");
    List end = block("end");
    skipWs();
    if ((begin == null) && (end == null)) {
      throw error("'begin [' or 'end ['");
    }
    if (m_pos < m_text.length()) {
      throw error((end == null) ? "'end [' or the end of the rule" : "the end of the rule");
    }
    if (begin == null) {
      begin = Collections.singletonList(Collections.singletonList(new LandmarkRule.Step(0)));
    }
    if (end == null) {
      end = Collections.singletonList(Collections.singletonList(new LandmarkRule.Step(false,
        Collections.singletonList(PositionMatcher.getEndOfParentInstance()), 1)));
    }
    return new LandmarkRule(begin, end);
  }

  private List block(String keyword) throws InvalidRuleException {
    skipWs();
    if (!m_text.startsWith(keyword, m_pos)) {
      return null;
    }
    m_pos += keyword.length();
    skipWs();
    expect("[");
    List disjuncts = new ArrayList();
    do {
      skipWs();
      disjuncts.add(seq());
    } while (or());
    skipWs();
    expect("]");
    return disjuncts;
  }

  private boolean or() {
    int p = m_pos;
    if ((skipWs() > 0) && m_text.startsWith("or", m_pos) && (m_pos + 2 < m_text.length())
      && isWs(m_text.charAt(m_pos + 2))) {
      m_pos += 2;
      return true;
    }
    m_pos = p;
    return false;
  }

  private List seq() throws InvalidRuleException {
    List steps = new ArrayList();
    do {
      steps.add(step());
    } while (nextIs("forward(") || nextIs("backward(") || nextIs("jump"));
    return steps;
  }

  /**
   * Skips whitespace if s follows it, else stays.
   */
  private boolean nextIs(String s) {
    int p = m_pos;
    skipWs();
    if (m_text.startsWith(s, m_pos)) {
      return true;
    }
    m_pos = p;
    return false;
  }

  private LandmarkRule.Step step() throws InvalidRuleException {
    boolean backward = m_text.startsWith("backward(", m_pos);
    if (!backward && !m_text.startsWith("forward(", m_pos)) {
      if (!m_text.startsWith("jump", m_pos)) {
        throw error("'forward(', 'backward(' or 'jump('");
      }
      return new LandmarkRule.Step(jump());
    }
    m_pos += backward ? 9 : 8;
    int at = m_pos;
    StringBuffer sb = new StringBuffer();
    while ((m_pos < m_text.length()) && (m_text.charAt(m_pos) != ')')) {
      char c = m_text.charAt(m_pos++);
      if ((c == '\\') && (m_pos < m_text.length())) {
        char d = m_text.charAt(m_pos++);
        sb.append((d == ')') ? "" : "\\").append(d);
      } else {
        sb.append(c);
      }
    }
    expect(")");
    List matchers;
    try {
      matchers = m_tokenizer.stringToMatchers(sb.toString());
    } catch (RuntimeException e) {
      throw new InvalidRuleException("Invalid rule at position " + at + ": " + e.getMessage());
    }
    if (matchers.isEmpty()) {
      throw new InvalidRuleException("Invalid rule at position " + at + ": empty landmark");
    }
    int lookAhead = 0;
    if (nextIs("jump")) {
      at = m_pos;
      lookAhead = backward ? jump() : -jump();
      if ((lookAhead < 0) || (lookAhead > matchers.size())) {
        throw new InvalidRuleException("Invalid rule at position " + at + ": lookahead "
          + (backward ? "jump(0) to jump(" : "jump(0) to jump(-") + matchers.size()
          + ") expected");
      }
    }
    return new LandmarkRule.Step(backward, matchers, lookAhead);
  }

  private int jump() throws InvalidRuleException {
    m_pos += 4;
    skipWs();
    expect("(");
    skipWs();
    int at = m_pos;
    if ((m_pos < m_text.length()) && ("+-".indexOf(m_text.charAt(m_pos)) >= 0)) {
      m_pos++;
    }
    while ((m_pos < m_text.length()) && Character.isDigit(m_text.charAt(m_pos))) {
      m_pos++;
    }
    int n;
    try {
      n = Integer.parseInt(m_text.substring(at, m_pos));
    } catch (NumberFormatException e) {
      m_pos = at;
      throw error("a number");
    }
    skipWs();
    expect(")");
    return n;
  }

  private void expect(String s) throws InvalidRuleException {
    if (!m_text.startsWith(s, m_pos)) {
      throw error("'" + s + "'");
    }
    m_pos += s.length();
  }

  private int skipWs() {
    int p = m_pos;
    while ((m_pos < m_text.length()) && isWs(m_text.charAt(m_pos))) {
      m_pos++;
    }
    return m_pos - p;
  }

  private static boolean isWs(char c) {
    return (c == ' ') || (c == '\t') || (c == '\r') || (c == '\n');
  }

  private InvalidRuleException error(String expected) {
    String found = (m_pos >= m_text.length()) ? "the end of the rule"
      : "'" + m_text.substring(m_pos, Math.min(m_pos + 10, m_text.length())) + "'";
    return new InvalidRuleException("Invalid rule at position " + m_pos + ": " + expected
      + " expected, found " + found);
  }
}
