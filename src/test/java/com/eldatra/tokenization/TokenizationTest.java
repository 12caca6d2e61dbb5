/*
 * Tests the Stalker and Basic tokenizers: how DOC is split and flagged, char-to-token lookup,
 * equality of tokens by text, the wildcard generality tree, and writing matchers to text and
 * reading them back. show prints each token with its start offset and also checks that offset
 * against DOC. mostSpecific uses isMoreGeneral to keep a token's narrowest wildcards.
 */
package com.eldatra.tokenization;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.eldatra.tokenization.api.Matcher;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.api.TokenMatcher;
import com.eldatra.tokenization.api.Tokenizer;
import com.eldatra.tokenization.impl.TextMatcher;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.tokenization.tokenizers.stalker.StalkerToken;
import com.eldatra.tokenization.utils.TokenizationUtils;

public class TokenizationTest {

  /**
   * Combines a tag with attributes, an entity, a decimal, letters followed by a digit, a numeric
   * entity and a comment holding ">".
   */
  private static final String DOC = "<TR class=\"a b\">Ab&amp; 3.14,xy2 &#160;<!-- c > d --></tr>" ;

  private static TokenizationContext ctx(String id) {
    return TokenizationContext.newInstance(id, id) ;
  }

  /** "text@begin" of each token, with "*" after markup tokens */
  private static String show(TokenList l) {
    StringBuffer sb = new StringBuffer() ;
    for (int i = 0; i < l.size(); i++) {
      StalkerToken t = (StalkerToken) l.getToken(i) ;
      // Checks each token's text against DOC at its begin offset, so show is only valid for lists
      // tokenized from DOC.
      assertEquals(t.getText(), DOC.substring(t.getBegin(), t.getBegin() + t.getText().length())) ;
      sb.append(t).append('@').append(t.getBegin()).append(t.hasFlag(64) ? "* " : " ") ;
    }
    return sb.toString().trim() ;
  }

  @Test
  public void stalkerAndBasicSplitTagsEntitiesNumbersAndPunctuation() {
    TokenList s = ctx("Stalker").tokenize(DOC) ;
    // Stalker keeps entities whole and splits "xy2" into xy and 2; Basic below splits entities
    // into pieces and keeps xy2 whole.
    assertEquals("<TR class=\"a b\">@0* Ab@16 &amp;@18 3@24 .@25 14@26 ,@28 xy@29 2@31 &#160;@33 "
        + "<!-- c > d -->@39* </tr>@53*", show(s)) ;
    assertEquals("<TR class=\"a b\">@0* Ab@16 &@18 amp@19 ;@22 3@24 .@25 14@26 ,@28 xy2@29 &@33 #@34 160@35 ;@38 "
        + "<!-- c > d -->@39* </tr>@53*", show(ctx("Basic").tokenize(DOC))) ;
    // a char in the gap before "3" gives that token; past the end gives size()
    assertEquals(3, s.tokenIndexFromCharIndex(23)) ;
    assertEquals(4, s.tokenIndexFromCharIndex(25)) ;
    assertEquals(s.size(), s.tokenIndexFromCharIndex(DOC.length())) ;
    // A "<" or "&" that starts no tag or entity becomes a token of its own.
    assertEquals("[a, <, b, &, x]", ctx("Stalker").tokenize("a < b &x").toString()) ;
  }

  @Test
  public void tokensAreEqualByTextAcrossDocumentsAndTokenizers() {
    StalkerToken a = (StalkerToken) ctx("Stalker").tokenize("x Price").getToken(1) ;
    StalkerToken b = (StalkerToken) ctx("Basic").tokenize("Price").getToken(0) ;
    // Tokens from different tokenizers and offsets are equal when their text matches, but a token
    // never equals a plain String.
    assertEquals(a, b) ;
    assertEquals(a.hashCode(), b.hashCode()) ;
    assertTrue(new HashSet(Arrays.asList(new Object[] {b})).contains(a)) ;
    assertFalse(a.equals("Price")) ;
    assertTrue(new TextMatcher("Price", true).matches(b)) ;
    assertTrue(a.getMatchers().contains(new TextMatcher("Price", true))) ;
  }

  @Test
  public void wildcardsFormATree() {
    Tokenizer t = ctx("Stalker").getTokenizer() ;
    assertEquals(Arrays.asList(new String[] {"\\AllCaps"}), mostSpecific(t, "ABC")) ;
    assertEquals(Arrays.asList(new String[] {"\\Number"}), mostSpecific(t, "42")) ;
    assertEquals(Arrays.asList(new String[] {"\\Punctuation"}), mostSpecific(t, "&amp;")) ;
    assertEquals(Arrays.asList(new String[] {"\\CloseTag"}), mostSpecific(t, "</td>")) ;
    TokenMatcher alpha = wildcard(t, "Alpha"), caps = wildcard(t, "AllCaps"), num = wildcard(t, "Number") ;
    assertTrue(t.isMoreGeneral(alpha, caps)) ;
    assertFalse(t.isMoreGeneral(caps, alpha)) ;
    assertFalse(t.isMoreGeneral(alpha, alpha)) ;
    assertFalse(t.isMoreGeneral(alpha, num) || t.isMoreGeneral(num, alpha)) ;
  }

  /** the names of the wildcards of the token that no other of its wildcards is more specific than */
  private static List mostSpecific(Tokenizer t, String text) {
    Set ms = ((StalkerToken) t.tokenize(text).getToken(0)).getMatchers() ;
    List out = new ArrayList() ;
    for (Object m1 : ms) {
      // TextMatchers are skipped, so only wildcards can be returned.
      boolean specific = ! (m1 instanceof TextMatcher) ;
      for (Object m2 : ms) {
        // isMoreGeneral(x, x) is false, so comparing m1 with itself never drops it; m1 stays only
        // if it is broader than none of the others.
        specific &= ! t.isMoreGeneral((TokenMatcher) m1, (TokenMatcher) m2) ;
      }
      if (specific) {
        out.add(m1.toString()) ;
      }
    }
    return out ;
  }

  private static TokenMatcher wildcard(Tokenizer t, String name) {
    // The backslash prefix names a wildcard; the first parsed matcher is returned.
    return (TokenMatcher) t.stringToMatchers("\\" + name).get(0) ;
  }

  @Test
  public void matcherTextReadsBack() {
    Matcher end = new Matcher() { } ;
    // Registered with every tokenizer, so both Basic and Stalker can read "\testEnd" back.
    TokenizationUtils.registerMatcherForAllAvailableTokenizers("testEnd", end) ;
    Tokenizer t = ctx("Basic").getTokenizer() ;
    List ms = Arrays.asList(new Object[] {new TextMatcher("<a href=\"x y\">", true), new TextMatcher("\\N", true),
        wildcard(t, "Number"), new TextMatcher("$", true), end}) ;
    String s = t.matchersToString(ms) ;
    // Spaces inside text get a backslash, a literal "\N" doubles its backslash, and wildcards
    // print as backslash and name.
    assertEquals("<a\\ href=\"x\\ y\"> \\\\N \\Number $ \\testEnd", s) ;
    assertEquals(ms, t.stringToMatchers(s)) ;
    assertEquals(ms, ctx("Stalker").getTokenizer().stringToMatchers(s)) ;
    try {
      // An unknown wildcard name throws IllegalArgumentException naming it.
      t.stringToMatchers("a \\Nope") ;
      fail() ;
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("Nope")) ;
    }
    try {
      // An unknown tokenizer id also throws IllegalArgumentException.
      TokenizationContext.newInstance("Nope", "Nope") ;
      fail() ;
    } catch (IllegalArgumentException e) {
    }
  }

}
