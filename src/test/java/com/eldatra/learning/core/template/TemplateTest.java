/*
 * Runs the Template and LCSTemplate mains and checks the slots that Template extracts from
 * documents, including documents where a stripe is missing.
 */
package com.eldatra.learning.core.template;

import static org.junit.Assert.*;

import org.junit.Test;

import com.eldatra.learning.core.common.ListWrapper;
import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Util;

public class TemplateTest {

  @Test
  public void templateMainPrintsStripesAndSlots() throws Exception {
    String out = Out.of(() -> Template.main(new String[] {"ab1cd", "ab22cd"})) ;
    assertTrue(out, out.startsWith("Template=0. [*a b*]->[*b*]\n1. [*c d*]->[*d*]\n")) ;
    // ab22cd has empty slots before "a b" and after "c d", and [2, 2] between them.
    assertTrue(out, out.contains("slots of ab22cd\n0. []\n1. [2, 2]\n2. []\n")) ;
  }

  @Test
  public void lcsTemplateMainPrintsStripesAndSlots() throws Exception {
    String out = Out.of(() -> LCSTemplate.main(new String[] {"axbyc", "azbwc"})) ;
    assertTrue(out, out.contains("Template=[ a b c]")) ;
    assertTrue(out, out.contains("Stripes = [a, b, c]")) ;
    // The slots between the stripes a, b and c of azbwc are z and w.
    assertTrue(out, out.contains("slots of azbwc\n0. [z]\n1. [w]\n")) ;
  }

  @Test
  public void slotsAreNullWhenAStripeIsMissing() {
    Template t = new Template() ;
    t.add(doc("ab1cd")) ;
    t.add(doc("ab22cd")) ;
    // Slot 1 is whatever lies between the stripes "a b" and "c d".
    assertEquals("[3, 3, 3]", t.getSlots(doc("ab333cd")).get(1).toString()) ;
    // xyz matches no stripe, so there are no slots at all.
    assertNull(t.getSlots(doc("xyz"))) ;
    // apply still returns a result whose messages say which stripe failed and where.
    String msgs = t.apply(doc("xyz"), false).getMessages() ;
    assertTrue(msgs, msgs.contains("stripe 1 failed to match on the suffix starting at token 0")) ;
  }

  private static ListWrapper doc(String s) {
    return new ListWrapper(Util.tokenizeWithRegex(s)) ;
  }

}
