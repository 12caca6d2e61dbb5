package com.eldatra.wrap.extract.core;

import com.eldatra.tokenization.api.Matcher;

/**
 * Matches a position of the parent window rather than a token; it consumes no token.
 */
public abstract class PositionMatcher implements Matcher {
  private static final PositionMatcher END_OF_PARENT = new PositionMatcher() {
    public int match(int tokenPosition, int leftBound, int rightBound) {
      return (tokenPosition == rightBound) ? tokenPosition : -1;
    }

    public String toString() {
      return "$";
    }
  };

  /**
   * @param leftBound exclusive left bound of the parent window
   * @param rightBound exclusive right bound of the parent window
   * @return the position when it matches, else -1
   */
  public abstract int match(int tokenPosition, int leftBound, int rightBound);

  /**
   * The matcher of the end of the parent, the position just after its last token.
   */
  public static PositionMatcher getEndOfParentInstance() {
    return END_OF_PARENT;
  }
}
