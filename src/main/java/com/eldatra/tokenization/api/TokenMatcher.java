package com.eldatra.tokenization.api;

/**
*  A matcher that accepts or rejects single tokens
*/
public interface TokenMatcher extends Matcher {

  public boolean matches(MatchableToken token) ;

}
