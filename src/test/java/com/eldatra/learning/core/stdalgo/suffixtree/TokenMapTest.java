/*
 * Checks the span that DefaultTokenMapModel reports for lists of token positions within a document
 * length.
 */
package com.eldatra.learning.core.stdalgo.suffixtree;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TokenMapTest {

  @Test
  public void modelSpansThePositionsOrFallsBackToTheWholeDocument() {
    DefaultTokenMapModel m = new DefaultTokenMapModel(Arrays.asList(new Object[] {
        Arrays.asList(new Integer[] {5, 10, 20, 25}), Arrays.asList(new Integer[] {15, 30, 2, 1})}), 100) ;
    // Over both lists, the smallest position is 1 and the largest is 30.
    assertEquals(1, m.getMin()) ;
    assertEquals(30, m.getMax()) ;
    // With a single position, the span falls back to the whole document, 0 to 100.
    m = new DefaultTokenMapModel(Collections.singletonList(Arrays.asList(new Integer[] {7})), 100) ;
    assertEquals(0, m.getMin()) ;
    assertEquals(100, m.getMax()) ;
  }

}
