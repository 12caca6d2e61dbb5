package com.eldatra.tokenization.impl;

import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.api.Tokenizer;
import com.eldatra.tokenization.tokenizers.AbstractTokenizer;

/**
*  A handle on one of the shared tokenizers ("Stalker" or "Basic")
*/
public class TokenizationContext {

  private Tokenizer m_tokenizer ;

  private TokenizationContext(Tokenizer tokenizer) {
    m_tokenizer = tokenizer ;
  }

  /**
   * Both ids must name a known tokenizer; the first gives the tokenizer, the second
   * the matcher syntax, which is always the same tokenizer's.
   *
   * @throws IllegalArgumentException for an unknown id
   */
  public static TokenizationContext newInstance(String tokenizerId, String syntaxId) {
    AbstractTokenizer.forId(syntaxId) ;
    return new TokenizationContext(AbstractTokenizer.forId(tokenizerId)) ;
  }

  public TokenList tokenize(String text) {
    return m_tokenizer.tokenize(text) ;
  }

  public Tokenizer getTokenizer() {
    return m_tokenizer ;
  }

}
