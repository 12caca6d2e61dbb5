package com.eldatra.wrap.extract.core;

import com.eldatra.tokenization.api.TokenList;

/**
 * A window of a token list, first..last inclusive.
 */
public class Range {
  TokenList m_tokens;

  int m_first;

  int m_last;

  /**
   * The whole list.
   */
  public Range(TokenList tokens) {
    m_tokens = tokens;
    m_first = 0;
    m_last = tokens.size() - 1;
  }
}
