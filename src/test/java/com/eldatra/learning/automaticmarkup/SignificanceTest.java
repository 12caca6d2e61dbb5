/*
 * Tests the binomial significance check, the token and token-type probability tables, and pattern
 * extraction from example extracts. The pattern tree reads its probabilities from the static
 * DataPro.probabilitiesTable, so the test sets that table before building the trees.
 */
package com.eldatra.learning.automaticmarkup;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.eldatra.tokenization.impl.TokenizationContext;

public class SignificanceTest {

  /**
   * A Basic tokenization context shared by every test here.
   */
  private static final TokenizationContext BASIC = TokenizationContext.newInstance("Basic", "Basic") ;

  @Test
  public void significantOnlyWhenTheBinomialTailIsBelowAlpha() {
    // near the threshold: P[X >= 4 | 10, .1] = .0128, P[X >= 3] = .0702
    assertTrue(Significance.isSignificant(10, 4, .1, .05)) ;
    // At 3 occurrences the tail probability .0702 is above alpha .05.
    assertFalse(Significance.isSignificant(10, 3, .1, .05)) ;
    // an unseen token counts, no examples never do
    assertTrue(Significance.isSignificant(3, 1, 0.0, .05)) ;
    // Zero occurrences are never significant, even at probability 0.
    assertFalse(Significance.isSignificant(3, 0, 0.0, .05)) ;
  }

  @Test
  public void probabilitiesAreSharesOfTheTokens() {
    TokenTypeNode top = TokenTypeNode.getNode("TOP"), alpha = TokenTypeNode.getNode("ALPHA") ;
    // "a b" gives two ALPHA tokens, so ALPHA has share 1.0 and the token "a" has share .5.
    HashMap table = Probability.computeFromExtracts(top, Arrays.asList(new Extract("a b", BASIC))) ;
    assertEquals(1.0, Probability.lookupProbability(alpha, table), 1e-9) ;
    assertEquals(.5, Probability.lookupProbability(BASIC.tokenize("a").getToken(0), table), 1e-9) ;
    // Built from a document rather than extracts, the ALPHA share is again 1.0.
    table = Probability.computeProbabilities(top, Arrays.asList(new TokenizableDocument("a b", "Doc0")), BASIC) ;
    assertEquals(1.0, Probability.lookupProbability(alpha, table), 1e-9) ;
  }

  /**
   * Wraps each text as an Extract in the Basic context.
   */
  private static List extracts(String[] texts) {
    List l = new ArrayList() ;
    for (int i = 0; i < texts.length; i++)
      l.add(new Extract(texts[i], BASIC)) ;
    return l ;
  }

  @Test
  public void patternsAreJudgedAgainstTheParentAndWithTheirOwnProbability() {
    // ". ," is left by 4 of the 10 examples of "." and at probability .2 is not a pattern of its own
    DataPro.probabilitiesTable = new HashMap() ;
    DataPro.probabilitiesTable.put(BASIC.tokenize(",").getToken(0), new Double(.2)) ;
    // Six of the ten examples continue with ",", and two of those end with ";".
    List examples = extracts(new String[] {". , ;", ". , ;", ". , $", ". , %", ". , &", ". , *", ". !", ". ?", ". @", ". #"}) ;
    // Only "." and the twice-seen ". , ;" are kept as patterns.
    assertEquals("[[.], [., ,, ;]]", PatternNode.createPatternTree(examples).extractPatterns().toString()) ;

    // what ALPHA leaves to ALPHANUM is judged at ALPHANUM's probability
    DataPro.probabilitiesTable.put(TokenTypeNode.getNode("ALPHANUM"), new Double(.5)) ;
    DataPro.probabilitiesTable.put(TokenTypeNode.getNode("ALPHA"), new Double(.1)) ;
    // Five examples are letters only and five mix a letter with a digit.
    examples = extracts(new String[] {"ab", "cd", "ef", "gh", "ij", "a1", "b2", "c3", "d4", "e5"}) ;
    // Judged at ALPHANUM's .5 instead of its own .1, the remainder does not form a pattern, so
    // only ALPHA is kept.
    assertEquals("[[|TTN|ALPHA]]", PatternNode.createPatternTree(examples).extractPatterns().toString()) ;
  }

}
