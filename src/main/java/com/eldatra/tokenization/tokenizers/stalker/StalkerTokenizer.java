/*
 * Finds the end of the word token that starts at index i: a character reference such as "&amp;" or
 * "&#x41;", a run of letters or a run of digits; when none of these begins at i, the result equals
 * i.
 */
package com.eldatra.tokenization.tokenizers.stalker;

import com.eldatra.tokenization.tokenizers.AbstractTokenizer;

/**
*  Tokenizer "Stalker": whole HTML tags (flag 64), character references, runs of
*  letters, runs of digits and single punctuation characters; no whitespace.
*/
public class StalkerTokenizer extends AbstractTokenizer {

  protected int wordEnd(String s, int i) {
    int n = s.length() ;
    int j = i ;
    // A reference is taken only when at least one name or digit character follows the '&' (after
    // the optional "#" or "#x") and a ';' closes it. For "&#x41;" at i = 0: j skips to 3, the hex
    // digits end at 5, s[5] is ';', so the result is 6. For "&amp" with no ';', the result is i.
    if (s.charAt(i) == '&') {
      j++ ;
      boolean hex = s.startsWith("#x", j) || s.startsWith("#X", j) ;
      boolean dec = ! hex && s.startsWith("#", j) ;
      j += hex ? 2 : dec ? 1 : 0 ;
      int b = j ;
      while (j < n && (hex ? Character.digit(s.charAt(j), 16) >= 0 : dec ? Character.isDigit(s.charAt(j))
          : Character.isLetterOrDigit(s.charAt(j)))) {
        j++ ;
      }
      return j > b && j < n && s.charAt(j) == ';' ? j + 1 : i ;
    }
    if (Character.isLetter(s.charAt(i))) {
      while (j < n && Character.isLetter(s.charAt(j))) {
        j++ ;
      }
    } else {
      while (j < n && Character.isDigit(s.charAt(j))) {
        j++ ;
      }
    }
    return j ;
  }

}
