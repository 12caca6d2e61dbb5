package com.eldatra.tokenization.tokenizers.basic;

import com.eldatra.tokenization.tokenizers.AbstractTokenizer;

/**
*  Tokenizer "Basic": runs of letters and digits together, whole HTML tags (flag 64)
*  and single punctuation characters; no whitespace.
*/
public class BasicTokenizer extends AbstractTokenizer {

  protected int wordEnd(String s, int i) {
    int j = i ;
    while (j < s.length() && Character.isLetterOrDigit(s.charAt(j))) {
      j++ ;
    }
    return j ;
  }

}
