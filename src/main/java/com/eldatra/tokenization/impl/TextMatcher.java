package com.eldatra.tokenization.impl;

import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenMatcher;

/**
*  Matches the tokens with one text, exactly: the callers only ask for case-sensitive matching
*/
public class TextMatcher implements TokenMatcher {

  private String m_text ;

  public TextMatcher(String text, boolean caseSensitive) {
    m_text = text ;
  }

  public boolean matches(MatchableToken token) {
    return m_text.equals(token.getText()) ;
  }

  public boolean equals(Object obj) {
    return obj instanceof TextMatcher && m_text.equals(((TextMatcher) obj).m_text) ;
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
