package com.eldatra.tokenization.impl;

import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenMatcher;

/**
*  Matches the tokens with one text
*/
public class TextMatcher implements TokenMatcher {

  private String m_text ;
  private boolean m_caseSensitive ;

  public TextMatcher(String text, boolean caseSensitive) {
    m_text = text ;
    m_caseSensitive = caseSensitive ;
  }

  public boolean matches(MatchableToken token) {
    return m_caseSensitive ? m_text.equals(token.getText()) : m_text.equalsIgnoreCase(token.getText()) ;
  }

  public boolean equals(Object obj) {
    if (! (obj instanceof TextMatcher)) {
      return false ;
    }
    TextMatcher m = (TextMatcher) obj ;
    return m_text.equals(m.m_text) && m_caseSensitive == m.m_caseSensitive ;
  }

  public int hashCode() {
    return m_text.hashCode() ;
  }

  /**
   * The rule text of the literal: its text with '\' written "\\" and ' ' written "\ ".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer() ;
    for (int i = 0; i < m_text.length(); i++) {
      char c = m_text.charAt(i) ;
      if (c == '\\' || c == ' ') {
        sb.append('\\') ;
      }
      sb.append(c) ;
    }
    return sb.toString() ;
  }

}
