/*
 * Writes begin/end rules the way the learner does, with BeginEndRule.getRuleText, parses the text
 * back with ExtractionParser and checks the token span it extracts from one fixed page. The cases
 * cover disjuncts, escaped characters in matcher text, backward and template landmarks, rules
 * without landmarks, a single block and an absent item. A second test checks that malformed text
 * is rejected with a position in the message.
 */
package com.eldatra.wrap.extract.parser;

import static org.junit.Assert.*;

import org.junit.Test;

import com.eldatra.learning.laststretch.rulesearch.BackwardModel;
import com.eldatra.learning.laststretch.rulesearch.BeginEndRule;
import com.eldatra.learning.laststretch.rulesearch.DirectionModel;
import com.eldatra.learning.laststretch.rulesearch.DisjunctiveRule;
import com.eldatra.learning.laststretch.rulesearch.ForwardModel;
import com.eldatra.learning.laststretch.rulesearch.Landmark;
import com.eldatra.learning.laststretch.rulesearch.LiteralSetMatchToken;
import com.eldatra.learning.laststretch.rulesearch.Rule;
import com.eldatra.learning.laststretch.rulesearch.StalkerMatchToken;
import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.extract.core.PositionMatcher;
import com.eldatra.wrap.extract.rules.AbstractRule;
import com.eldatra.wrap.extract.rules.DataRuleException;
import com.eldatra.wrap.extract.rules.InvalidRuleException;

public class ExtractionParserTest {
  private static final DirectionModel FWD = new ForwardModel();

  private static final DirectionModel BWD = new BackwardModel();

  private TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker");

  // 0 <p> 1 Price 2 </p> 3 <a href="f(x) y"> 4 \ 5 10 6 </a> 7 <b> 8 9 9 </b> 10 to 11 or 12 end
  private TokenList t = ctx.tokenize("<p>Price</p> <a href=\"f(x) y\">\\ 10</a> <b>9</b> to or end");

  /**
   * A landmark token that matches the literal text of page token i.
   */
  private LiteralSetMatchToken tok(int i) {
    return new LiteralSetMatchToken((MatchableToken) t.getToken(i), ctx);
  }

  private static DisjunctiveRule or(Rule[] rules) {
    DisjunctiveRule d = new DisjunctiveRule();
    for (int i = 0; i < rules.length; i++)
      d.add(rules[i]);
    return d;
  }

  private static Rule seq(DirectionModel d, Landmark[] lms) {
    Rule r = new Rule(d);
    for (int i = 0; i < lms.length; i++)
      r.add(lms[i]);
    return r;
  }

  /** Writes the rule as the learner does, parses it and extracts from the page. */
  private String item(DisjunctiveRule begin, DisjunctiveRule end, String expectedText) throws Exception {
    // The text must contain the expected fragment; the parsed rule then searches the whole page, 0
    // to size-1, and null means no item was found.
    String text = new BeginEndRule(begin, end).getRuleText(ctx.getTokenizer());
    assertTrue(text, text.contains(expectedText));
    int[] r = ExtractionParser.tryCreateRule(text, ctx).item(t, 0, t.size() - 1);
    return (r == null) ? null : r[0] + "-" + r[1];
  }

  @Test
  public void learnerRuleTextRoundTrips() throws Exception {
    // Registers "$" for the end-of-parent matcher, so the rule text can carry it as \$ and parse
    // it back.
    ctx.getTokenizer().registerMatcher("$", PositionMatcher.getEndOfParentInstance());
    // Covers tokens 3 and 4, <a href...> and the backslash, so begin lands on token 5.
    Landmark fwdA = new Landmark(FWD, t, 3, 5, ctx);
    Landmark fwdEndA = new Landmark(FWD, ctx).append(tok(6));
    // "<x>" never occurs on the page, so the first disjunct fails and the " or " alternative is
    // used.
    Landmark missing = new Landmark(FWD, ctx.tokenize("<x>"), 0, 1, ctx);
    // forward, lookahead, " or " disjuncts, "\)" and "\\" in the matcher text
    assertEquals("5-5", item(or(new Rule[] {seq(FWD, new Landmark[] {missing}), seq(FWD, new Landmark[] {fwdA})}),
      or(new Rule[] {seq(FWD, new Landmark[] {fwdEndA})}),
      "forward(<x>) or forward(<a\\ href=\"f(x\\)\\ y\"> \\\\)\n".replace("\n", System.getProperty("line.separator"))));
    // backward landmarks with lookahead; a template is a leading forward landmark
    Landmark bwdB = new Landmark(BWD, ctx).append(tok(7));
    DisjunctiveRule begin = or(new Rule[] {seq(BWD, new Landmark[] {bwdB})});
    // The template landmark is printed as a leading forward(</b>) ahead of backward(<b>)jump(1).
    begin.setTemplateLandmarks(null, new Landmark(FWD, t, 9, 10, ctx));
    assertEquals("8-8", item(begin, or(new Rule[] {seq(BWD, new Landmark[] {new Landmark(BWD, t, 9, 8, ctx)})}),
      "forward(</b>)backward(<b>)jump(1)"));
    // rules without landmarks: jump(0) and forward(\$)jump(-1); "\$" inside a landmark; " or " as tokens
    Landmark endDollar = new Landmark(FWD, ctx).append(tok(12)).append(
      new StalkerMatchToken(PositionMatcher.getEndOfParentInstance(), true));
    // An empty begin rule is printed as jump(0) and starts the item at the parent's first token,
    // 0.
    assertEquals("0-11", item(or(new Rule[] {new Rule(FWD)}), or(new Rule[] {seq(FWD, new Landmark[] {endDollar})}),
      "forward(end \\$)jump(-2)"));
    // "to or" are plain tokens here and not a disjunct separator; begin lands on 12, and an empty
    // end rule becomes forward(\$)jump(-1), the parent's last token.
    assertEquals("12-12", item(or(new Rule[] {seq(FWD, new Landmark[] {new Landmark(FWD, t, 10, 12, ctx)})}),
      or(new Rule[] {new Rule(BWD)}), "forward(\\$)jump(-1)"));
    // one block only: the missing one is the parent's begin or end
    assertEquals("0-11", item(null, or(new Rule[] {seq(FWD, new Landmark[] {endDollar})}), "end ["));
    // With end null, end falls back to the parent's end, 12.
    assertEquals("12-12", item(or(new Rule[] {seq(FWD, new Landmark[] {new Landmark(FWD, t, 10, 12, ctx)})}),
      null, "forward(to or)"));
    // the end rule stops at the begin: the item is absent
    assertNull(item(or(new Rule[] {seq(FWD, new Landmark[] {fwdEndA})}), or(new Rule[] {seq(FWD, new Landmark[] {fwdEndA})}),
      "forward(</a>)jump(-1)"));
  }

  @Test
  public void brokenRuleTextIsRejectedWithAMessage() {
    // Each string is malformed in its own way, for example an unclosed block, an empty landmark,
    // an unknown escape, a non-numeric jump or a dangling " or ".
    String[] broken = {"xyz(", "begin [\n  forward(<b>)\n", "begin [ forward() ]", "begin [ forward(\\nosuch) ]",
      "begin [ forward(<b>)jump(-2) ]", "end [ jump(x) ]", "begin [ forward(<b>) ] or", "begin [ forward(<b>) or ]"};
    for (int i = 0; i < broken.length; i++) {
      try {
        ExtractionParser.tryCreateRule(broken[i], ctx);
        fail(broken[i]);
      } catch (InvalidRuleException e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid rule at position "));
      }
    }
    try {
      // createRule wraps the parse error in DataRuleException, whereas tryCreateRule throws
      // InvalidRuleException directly.
      ExtractionParser.createRule("begin [ jump(0) ] end", ctx);
      fail();
    } catch (DataRuleException e) {
      assertTrue(e.getCause() instanceof InvalidRuleException);
    }
  }
}
