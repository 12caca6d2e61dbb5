package com.eldatra.tokenization.api;

import java.util.Iterator;
import java.util.List;

/**
*  The tokens of one text, in order
*/
public interface TokenList {

  public int size() ;

  public Token getToken(int i) ;

  /**
   * A live list view of the tokens, which is itself a TokenList.
   */
  public List toList() ;

  public Iterator iterator() ;

  /**
   * Index of the first token whose end lies past charIndex; size() if there is none.
   */
  public int tokenIndexFromCharIndex(int charIndex) ;

}
