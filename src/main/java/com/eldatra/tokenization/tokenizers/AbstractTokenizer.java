package com.eldatra.tokenization.tokenizers;

import com.eldatra.tokenization.api.Matcher;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.api.TokenMatcher;
import com.eldatra.tokenization.api.Tokenizer;
import com.eldatra.tokenization.impl.BasicTokenList;
import com.eldatra.tokenization.impl.TextMatcher;
import com.eldatra.tokenization.tokenizers.basic.BasicTokenizer;
import com.eldatra.tokenization.tokenizers.stalker.StalkerToken;
import com.eldatra.tokenization.tokenizers.stalker.StalkerTokenizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
*  The shared part of the tokenizers: whitespace, whole HTML tags and single
*  punctuation characters, the named matchers and the matcher text; subclasses
*  say what a word is. Also the registry of the shared tokenizer of each id.
*/
public abstract class AbstractTokenizer implements Tokenizer {

  /** The type of a tag token; every other token has type 0. */
  private static final int MARKUP = 64 ;

  private static final Map s_byId = new LinkedHashMap() ;

  static {
    s_byId.put("Stalker", new StalkerTokenizer()) ;
    s_byId.put("Basic", new BasicTokenizer()) ;
  }

  private Map m_named = new HashMap() ;

  /**
   * The shared tokenizer of the id.
   *
   * @throws IllegalArgumentException for an unknown id
   */
  public static Tokenizer forId(String id) {
    Tokenizer t = (Tokenizer) s_byId.get(id) ;
    if (t == null) {
      throw new IllegalArgumentException("unknown tokenizer id: " + id) ;
    }
    return t ;
  }

  public static Collection all() {
    return s_byId.values() ;
  }

  /**
   * The end of the word, number or character reference starting at i, or i if none does.
   */
  protected abstract int wordEnd(String s, int i) ;

  public TokenList tokenize(String text) {
    BasicTokenList l = new BasicTokenList() ;
    int i = 0 ;
    while (i < text.length()) {
      char c = text.charAt(i) ;
      if (Character.isWhitespace(c)) {
        i++ ;
        continue ;
      }
      int end = tagEnd(text, i) ;
      int type = end == i ? 0 : MARKUP ;
      if (end == i) {
        end = wordEnd(text, i) ;
      }
      if (end == i) {
        end = i + Character.charCount(text.codePointAt(i)) ;
      }
      l.add(new StalkerToken(text.substring(i, end), i, type)) ;
      i = end ;
    }
    return l ;
  }

  /**
   * The end of the tag or comment starting at i, or i if none does.
   */
  private static int tagEnd(String s, int i) {
    if (s.charAt(i) != '<' || i + 1 >= s.length()) {
      return i ;
    }
    char d = s.charAt(i + 1) ;
    if (! (Character.isLetter(d) || d == '/' || d == '!' || d == '?')) {
      return i ;
    }
    int e = s.startsWith("<!--", i) ? s.indexOf("-->", i + 4) : -1 ;
    if (e >= 0) {
      return e + 3 ;
    }
    e = s.indexOf('>', i + 1) ;
    return e < 0 ? i : e + 1 ;
  }

  /**
   * Wildcards only: true if m1 is a strict ancestor of m2 in the wildcard tree.
   */
  public boolean isMoreGeneral(TokenMatcher m1, TokenMatcher m2) {
    return m1 instanceof Wildcard && m2 instanceof Wildcard && ((Wildcard) m1).isAncestorOf((Wildcard) m2) ;
  }

  public void registerMatcher(String name, Matcher matcher) {
    m_named.put(name, matcher) ;
  }

  /**
   * @throws IllegalArgumentException for a matcher that is neither a literal, a
   * wildcard nor registered
   */
  public String matchersToString(List matchers) {
    StringBuffer sb = new StringBuffer() ;
    for (int i = 0; i < matchers.size(); i++) {
      Object m = matchers.get(i) ;
      if (i > 0) {
        sb.append(' ') ;
      }
      if (m instanceof TextMatcher || m instanceof Wildcard) {
        sb.append(m) ;
      } else {
        sb.append('\\').append(nameOf(m)) ;
      }
    }
    return sb.toString() ;
  }

  private String nameOf(Object m) {
    Iterator it = m_named.entrySet().iterator() ;
    while (it.hasNext()) {
      Map.Entry e = (Map.Entry) it.next() ;
      if (e.getValue().equals(m)) {
        return (String) e.getKey() ;
      }
    }
    throw new IllegalArgumentException("matcher has no name: " + m) ;
  }

  /**
   * @throws IllegalArgumentException for a name that is neither registered nor a wildcard
   */
  public List stringToMatchers(String text) {
    List l = new ArrayList() ;
    StringBuffer sb = new StringBuffer() ;
    boolean named = false ;
    for (int i = 0; i <= text.length(); i++) {
      char c = i < text.length() ? text.charAt(i) : ' ' ;
      if (c == ' ') {
        if (sb.length() > 0) {
          l.add(named ? lookup(sb.toString()) : new TextMatcher(sb.toString(), true)) ;
        }
        sb.setLength(0) ;
        named = false ;
      } else if (c == '\\' && i + 1 < text.length()) {
        c = text.charAt(++i) ;
        named |= sb.length() == 0 && c != '\\' && c != ' ' ;
        sb.append(c) ;
      } else {
        sb.append(c) ;
      }
    }
    return l ;
  }

  private Matcher lookup(String name) {
    Matcher m = (Matcher) m_named.get(name) ;
    if (m == null) {
      m = Wildcard.forName(name) ;
    }
    if (m == null) {
      throw new IllegalArgumentException("unknown matcher name: \\" + name) ;
    }
    return m ;
  }

}
