/*
 * Checks that Properties.main prints the default settings listing, including maxsearch=5000 and
 * nomarkuptokens=true, followed by two lines of false.
 */
package com.eldatra.learning.laststretch.rulesearch;

import static org.junit.Assert.*;

import org.junit.Test;

import com.eldatra.learning.core.common.Out;

public class PropertiesTest {

  @Test
  public void mainListsTheDefaultSettings() throws Exception {
    String out = Out.of(() -> Properties.main(new String[0])) ;
    assertTrue(out, out.startsWith("-- listing properties --\n")) ;
    assertTrue(out, out.contains("maxsearch=5000\n")) ;
    assertTrue(out, out.contains("nomarkuptokens=true\n")) ;
    assertTrue(out, out.endsWith("\nfalse\nfalse\n")) ;
  }

}
