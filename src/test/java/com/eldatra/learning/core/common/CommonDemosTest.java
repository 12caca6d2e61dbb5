/*
 * Runs the MultiRangeMap and Util demo mains and checks TypedProperties boolean parsing.
 */
package com.eldatra.learning.core.common;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class CommonDemosTest {

  @Test
  public void multiRangeMapMainListsValuesPerPosition() throws Exception {
    String out = Out.of(() -> MultiRangeMap.main(new String[0])) ;
    // The key 2147483647 is Integer.MAX_VALUE.
    assertTrue(out, out.startsWith("{-15=[g], -12=[], -10=[f], 3=[a, d], 5=[a], 8=[c], 10=[c, e], 28=[b, c], 32=[b], 40=[], 2147483647=[]}\n")) ;
    assertTrue(out, out.contains("\n-13=[g]\n-12=[]\n")) ;
    // The per-position lines run on to position 49; from 40 onward the value lists are empty.
    assertTrue(out, out.endsWith("\n39=[b]\n40=[]\n41=[]\n42=[]\n43=[]\n44=[]\n45=[]\n46=[]\n47=[]\n48=[]\n49=[]\n")) ;
  }

  @Test
  public void typedPropertiesBooleanParsing() {
    Properties p = new Properties() ;
    p.setProperty("bare", "") ;
    p.setProperty("upper", "TRUE") ;
    p.setProperty("yes", "yes") ;
    TypedProperties t = new TypedProperties(p) ;
    // An absent key reads as false.
    assertFalse(t.getPropertyAsBoolean("absent")) ;
    // An empty value counts as true.
    assertTrue(t.getPropertyAsBoolean("bare")) ;
    assertTrue(t.getPropertyAsBoolean("upper")) ;
    // Only true, in any case, counts; "yes" is false.
    assertFalse(t.getPropertyAsBoolean("yes")) ;
  }

  @Test
  public void utilMainTokenizesWithTheDefaultRegex() throws Exception {
    // The default regex makes each letter a token and keeps the space as a token too.
    assertEquals("[a, b,  , c]\n", Out.of(() -> Util.main(new String[] {"ab c"}))) ;
  }

}
