package com.eldatra.learning.automaticmarkup;

import static org.junit.Assert.*;

import org.junit.Test;

public class SignificanceTest {

  @Test
  public void significantOnlyWhenTheBinomialTailIsBelowAlpha() {
    // near the threshold: P[X >= 4 | 10, .1] = .0128, P[X >= 3] = .0702
    assertTrue(Significance.isSignificant(10, 4, .1, .05)) ;
    assertFalse(Significance.isSignificant(10, 3, .1, .05)) ;
    // an unseen token counts, no examples never do
    assertTrue(Significance.isSignificant(3, 1, 0.0, .05)) ;
    assertFalse(Significance.isSignificant(3, 0, 0.0, .05)) ;
  }

}
