package com.eldatra.tokenization.api;

import java.util.List;

/**
*  Splits text into tokens and prints and reads the matchers of rule landmarks
*/
public interface Tokenizer {

  public TokenList tokenize(String text) ;

  /**
   * True if m1 matches a strict superset of the tokens m2 matches.
   */
  public boolean isMoreGeneral(TokenMatcher m1, TokenMatcher m2) ;

  /**
   * The matchers separated by single spaces: a literal as its text with '\' and ' '
   * escaped by '\', a named matcher as '\' and its name.
   */
  public String matchersToString(List matchers) ;

  /**
   * The inverse of matchersToString.
   */
  public List stringToMatchers(String text) ;

  public void registerMatcher(String name, Matcher matcher) ;

}
