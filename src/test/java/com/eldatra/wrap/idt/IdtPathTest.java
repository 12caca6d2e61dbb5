/*
 * Tests IdtPath parsing and printing, building a path from parts, and turning it into a DdtPath
 * whose indices print as "[]". It also covers matching against DdtPaths, IdtPathTree lookups, and
 * the sort order of DdtPaths.
 */
package com.eldatra.wrap.idt;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.wrap.ddt.DdtPath;

public class IdtPathTest {

  @Test
  public void parsesAndPrintsPaths() {
    for (String s : new String[] {"/", "/items[2]/name", "/items[-1]"})
      assertEquals(s, new IdtPath(s).toString()) ;
    // Appending parts gives a path equal to the parsed "/items[-1]".
    assertEquals(new IdtPath("/items[-1]"), new IdtPath().add(new IdtPathPart(0)).add(new IdtPathPart(4, "items")).add(new IdtPathPart(3, -1))) ;
    assertEquals("/items[]/name", new IdtPath("/items[2]/name").getDdtPath().toString()) ;
  }

  @Test
  public void rejectsMalformedPaths() {
    // Brackets with no index, an unclosed or unopened bracket, and a missing leading slash all
    // throw FetchRuntimeException.
    for (String s : new String[] {"/items[]", "/items[2", "/items]", "items"}) {
      try {
        new IdtPath(s) ;
        fail(s) ;
      } catch (FetchRuntimeException e) {
      }
    }
  }

  @Test
  public void matchesDataPathsAndTreeReturnsOnlyValuedPaths() {
    DdtPath rowName = new IdtPath("/items[7]/name").getDdtPath() ;
    // A match needs the same names at the same depth; an index stands where the DdtPath has [], so
    // a missing index, a shorter path or another name fail.
    assertTrue(new IdtPath("/items[2]/name").matches(rowName)) ;
    assertFalse(new IdtPath("/items[2]/title").matches(rowName)) ;
    assertFalse(new IdtPath("/items[2]").matches(rowName)) ;
    assertFalse(new IdtPath("/items/name").matches(rowName)) ;

    IdtPathTree tree = new IdtPathTree() ;
    tree.put(new IdtPath("/items[1]/name"), "a") ;
    tree.put(new IdtPath("/items[2]/name"), "b") ;
    // Sub-paths of null are the root; those of /items are its indexed rows, which the tree holds
    // even though only the names got values.
    assertEquals(Arrays.asList(new IdtPath("/")), tree.getSubPaths(null)) ;
    assertEquals(Arrays.asList(new IdtPath("/items[1]"), new IdtPath("/items[2]")), tree.getSubPaths(new IdtPath("/items"))) ;
    assertEquals(2, tree.getMatchingPaths(rowName).size()) ;
    // /items[1] is in the tree but holds no value, so no path matches.
    assertTrue(tree.getMatchingPaths(new IdtPath("/items[1]").getDdtPath()).isEmpty()) ;
  }

  @Test
  public void sortsDataPathsLongerPrefixFirstIndexBeforeName() {
    TreeSet set = new TreeSet() ;
    for (String s : new String[] {"/price", "/items", "/items[1]", "/items[3]/name", "/items[1]/name", "/items[-1]"})
      set.add(new IdtPath(s).getDdtPath()) ;
    // Indices are dropped, so the six inputs collapse to four; longer paths sort first, and the
    // indexed /items[] comes before the plain /items.
    assertEquals("[/items[]/name, /items[], /items, /price]", set.toString()) ;
  }

}
