package com.eldatra.tokenization.utils;

import com.eldatra.tokenization.api.Matcher;
import com.eldatra.tokenization.api.Tokenizer;
import com.eldatra.tokenization.tokenizers.AbstractTokenizer;

import java.util.Iterator;

public final class TokenizationUtils {

  private TokenizationUtils() {
  }

  /**
   * Registers the matcher with every shared tokenizer, so that contexts made before
   * and after this call know it.
   */
  public static void registerMatcherForAllAvailableTokenizers(String name, Matcher matcher) {
    Iterator it = AbstractTokenizer.all().iterator() ;
    while (it.hasNext()) {
      ((Tokenizer) it.next()).registerMatcher(name, matcher) ;
    }
  }

}
