package com.eldatra.tokenization.tokenizers;

import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenMatcher;

import java.util.Set;

/**
*  The wildcard matchers, which judge a token by its text. They form a tree in which
*  each wildcard matches a subset of its parent's tokens:
*  Any / HtmlTag (OpenTag, CloseTag), NonHtml (Punctuation, AlphaNum (Number, Alpha
*  (Capitalized (AllCaps)))).
*/
public class Wildcard implements TokenMatcher {

  private static final Wildcard ANY = new Wildcard("Any", null, 0) ;
  private static final Wildcard TAG = new Wildcard("HtmlTag", ANY, 1) ;
  private static final Wildcard NONHTML = new Wildcard("NonHtml", ANY, 4) ;
  private static final Wildcard ALPHANUM = new Wildcard("AlphaNum", NONHTML, 6) ;
  private static final Wildcard ALPHA = new Wildcard("Alpha", ALPHANUM, 8) ;
  private static final Wildcard CAPITALIZED = new Wildcard("Capitalized", ALPHA, 9) ;
  private static final Wildcard[] ALL = { ANY, TAG, new Wildcard("OpenTag", TAG, 2),
      new Wildcard("CloseTag", TAG, 3), NONHTML, new Wildcard("Punctuation", NONHTML, 5), ALPHANUM,
      new Wildcard("Number", ALPHANUM, 7), ALPHA, CAPITALIZED, new Wildcard("AllCaps", CAPITALIZED, 10) } ;

  private String m_name ;
  private Wildcard m_parent ;
  private int m_kind ;

  private Wildcard(String name, Wildcard parent, int kind) {
    m_name = name ;
    m_parent = parent ;
    m_kind = kind ;
  }

  /**
   * The wildcard of that name, or null.
   */
  public static Wildcard forName(String name) {
    for (int i = 0; i < ALL.length; i++) {
      if (ALL[i].m_name.equals(name)) {
        return ALL[i] ;
      }
    }
    return null ;
  }

  /**
   * Adds to the set every wildcard that matches a token of this text.
   */
  public static void addMatching(String text, Set set) {
    for (int i = 0; i < ALL.length; i++) {
      if (ALL[i].matchesText(text)) {
        set.add(ALL[i]) ;
      }
    }
  }

  /**
   * True if this wildcard is a strict ancestor of w in the tree.
   */
  public boolean isAncestorOf(Wildcard w) {
    for (Wildcard p = w.m_parent; p != null; p = p.m_parent) {
      if (p == this) {
        return true ;
      }
    }
    return false ;
  }

  public boolean matches(MatchableToken token) {
    return matchesText(token.getText()) ;
  }

  private boolean matchesText(String s) {
    if (m_parent != null && ! m_parent.matchesText(s)) {
      return false ;
    }
    int n = s.length() ;
    switch (m_kind) {
      case 1: return n > 1 && s.charAt(0) == '<' && s.charAt(n - 1) == '>' ;
      case 2: return Character.isLetter(s.charAt(1)) ;
      case 3: return s.charAt(1) == '/' ;
      case 4: return ! TAG.matchesText(s) ;
      case 5: return ! ALPHANUM.matchesText(s) ;
      case 6: case 7: case 8: case 10:
        for (int i = 0; i < n; i++) {
          char c = s.charAt(i) ;
          if (! (m_kind == 6 ? Character.isLetterOrDigit(c) : m_kind == 7 ? Character.isDigit(c)
              : m_kind == 8 ? Character.isLetter(c) : Character.isUpperCase(c))) {
            return false ;
          }
        }
        return n > 0 ;
      case 9: return Character.isUpperCase(s.charAt(0)) ;
      default: return true ;
    }
  }

  public boolean equals(Object obj) {
    return obj instanceof Wildcard && m_name.equals(((Wildcard) obj).m_name) ;
  }

  public int hashCode() {
    return m_name.hashCode() ;
  }

  /**
   * The rule text of the wildcard: '\' and its name.
   */
  public String toString() {
    return "\\" + m_name ;
  }

}
