package com.eldatra.tokenization.api;

import java.util.Set;

/**
*  A token that rule matchers can be derived from
*/
public interface MatchableToken extends Token {

  /**
   * A fresh, modifiable set of the TokenMatchers that match this token: the
   * TextMatcher of its text and every wildcard it fits.
   */
  public Set getMatchers() ;

}
