/*
 * Builds a template from two pages that differ only in their bold text, then checks slot lookups
 * and slot contents on a page that fits it, and expects TemplateException for a position inside a
 * fixed stripe and for a page with another tag.
 */
package com.eldatra.wrap.classify.template;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import com.eldatra.tokenization.impl.BasicTokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

public class TokenListTemplateTest {

  @Test
  public void slotIdsOfFittingPagesAndErrorsOtherwise() throws Exception {
    BasicTokenList a = page("<b>Widget</b>"), b = page("<b>Gadget 2</b>") ;
    TokenListTemplate t = new TemplateBuilder(Arrays.asList(new Object[] {a, b})).buildTemplate() ;
    // Token 2 of b lies between the shared <b> and </b> stripes, so it falls in slot 1, which
    // holds b's two differing tokens.
    assertEquals(1, t.getSlotId(b, 2)) ;
    assertEquals(2, t.getInstantiatedTemplate(b).get(1).size()) ;
    try {
      t.getSlotId(b, 0) ;  // <b> lies in a stripe
      fail() ;
    } catch (TemplateException e) {
    }
    try {
      t.getInstantiatedTemplate(page("<i>Widget</i>")) ;  // does not fit
      fail() ;
    } catch (TemplateException e) {
    }
  }

  private static BasicTokenList page(String s) {
    return (BasicTokenList) TokenizationContext.newInstance("Basic", "Basic").tokenize(s) ;
  }

}
