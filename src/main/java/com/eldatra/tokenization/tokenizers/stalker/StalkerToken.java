package com.eldatra.tokenization.tokenizers.stalker;

import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.Token;
import com.eldatra.tokenization.impl.TextMatcher;
import com.eldatra.tokenization.tokenizers.Wildcard;

import java.util.HashSet;
import java.util.Set;

/**
*  The token of both tokenizers. Its type holds a base type in the low six bits and
*  flags above them: 64 marks a markup (HTML tag) token, 128 is left to callers.
*  Tokens are equal when their texts are equal.
*/
public class StalkerToken implements MatchableToken {

  private String m_text ;
  private int m_begin ;
  private int m_type ;

  public StalkerToken(String text, int begin, int type) {
    m_text = text ;
    m_begin = begin ;
    m_type = type ;
  }

  public String getText() {
    return m_text ;
  }

  public int getBegin() {
    return m_begin ;
  }

  public int getType() {
    return m_type ;
  }

  public void setType(int type) {
    m_type = type ;
  }

  public boolean hasFlag(int flag) {
    return (m_type & flag) != 0 ;
  }

  /**
   * Compares the base type, with the flags masked off.
   */
  public boolean isType(int type) {
    return (m_type & 0x3F) == type ;
  }

  public Set getMatchers() {
    Set s = new HashSet() ;
    s.add(new TextMatcher(m_text, true)) ;
    Wildcard.addMatching(m_text, s) ;
    return s ;
  }

  public boolean equals(Object obj) {
    return obj instanceof Token && m_text.equals(((Token) obj).getText()) ;
  }

  public int hashCode() {
    return m_text.hashCode() ;
  }

  public String toString() {
    return m_text ;
  }

}
