/*
 * Checks Powerset2's printed listing and the subsets that Powerset builds and serves one level at
 * a time.
 */
package com.eldatra.learning.automaticmarkup;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.eldatra.learning.core.common.Out;

public class Powerset2Test {

  @Test
  public void mainListsAllSubsetsThenBySize() throws Exception {
    String[] lines = Out.of(() -> Powerset2.main(new String[0])).split("\n") ;
    // One line for the whole powerset, then one line per subset: 1 + 2^6 = 65 for six elements.
    assertEquals(65, lines.length) ;
    assertTrue(lines[0], lines[0].startsWith("[[], [0], [1], [1, 0], [2], ")) ;
    assertEquals("0 []", lines[1]) ;
    assertEquals("6 [5, 4, 3, 2, 1, 0]", lines[64]) ;
  }

  @Test
  public void powersetHoldsEachSetOnce() {
    // createPowerset fills the state that ithLevelIterator reads, so it must run first.
    Powerset.createPowerset(3) ;
    List level = new ArrayList() ;
    for (Iterator it = Powerset.ithLevelIterator(2); it.hasNext(); )
      level.add(it.next()) ;
    // Level 2 of {0, 1, 2} holds C(3, 2) = 3 subsets, each once with ascending elements.
    assertEquals("[[0, 1], [0, 2], [1, 2]]", level.toString()) ;
  }

}
