package com.eldatra.learning.core.common;

/**
*
*  Operations on BasicLists
*/
public class BasicLists {
			       
  // does this subsequence match the provided pattern?
  public static boolean matches(BasicList src, int pos, BasicList pattern) {
    // Caller keeps pos+pattern.size() within src; an empty pattern always matches.
    for (int i = 0; i < pattern.size(); i++) {
      if (!src.get(i+pos).equals(pattern.get(i)))
	return false;
    }
    return true;
  }


}
