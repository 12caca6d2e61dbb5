package com.eldatra.tokenization.impl;

import com.eldatra.tokenization.api.Token;
import com.eldatra.tokenization.api.TokenList;

import java.util.ArrayList;
import java.util.List;

/**
*  A TokenList that is itself the modifiable List of its tokens; clone() gives
*  an independent shallow copy.
*/
public class BasicTokenList extends ArrayList implements TokenList {

  public BasicTokenList() {
  }

  /**
   * Copies the elements of the list, which need not all be tokens.
   */
  public BasicTokenList(List list) {
    super(list) ;
  }

  public Token getToken(int i) {
    return (Token) get(i) ;
  }

  public List toList() {
    return this ;
  }

  public int tokenIndexFromCharIndex(int charIndex) {
    int lo = 0, hi = size() ;
    while (lo < hi) {
      int mid = (lo + hi) >>> 1 ;
      Token t = getToken(mid) ;
      if (t.getBegin() + t.getText().length() > charIndex) {
        hi = mid ;
      } else {
        lo = mid + 1 ;
      }
    }
    return lo ;
  }

}
