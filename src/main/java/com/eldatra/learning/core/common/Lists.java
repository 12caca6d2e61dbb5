/*
 * Static helpers over java.util.List. split finds separator sequences and returns IntPair ranges
 * [start, end) for the pieces between them. subList turns one such pair back into a view. forEach
 * maps each element through a UnaryOp into a new ArrayList.
 */
package com.eldatra.learning.core.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Lists {
			       
  public static List split(List src, List separator) {
    List out = new ArrayList() ;
    int start = 0 ;
    // Matches never overlap, because after a hit i skips to the end of the separator. Example:
    // [a,-,b,-,c] split on [-] gives (0,1),(2,3),(4,5), and two separators side by side give an
    // empty pair.
    for (int i = 0 ; i <= src.size()-separator.size() ; i++) {
      if (matches(src, i, separator)) {
	out.add(new IntPair(start, i)) ;
	i += separator.size()-1 ;
	start = i+1 ;
      }
    }
    // The last piece is always added, so there is one more pair than there are matches; with no
    // match the result is just (0, size).
    out.add(new IntPair(start, src.size())) ;
    return out ;
  }

  public static boolean matches(List src, int pos, List pattern) {
    for (int i = 0 ; i < pattern.size() ; i++) {
      if (!src.get(i+pos).equals(pattern.get(i)))
	return false ;
    }
    return true ;
  }

  public static interface UnaryOp {

    public Object apply(Object o) ;

  }

  public static List subList(List l, IntPair s) {
    return l.subList(s.first, s.second) ;
  }

  public static List forEach(List l, UnaryOp op) {
    List out = new ArrayList(l.size()) ;
    Iterator it = l.iterator() ;
    while (it.hasNext()) {
      out.add(op.apply(it.next())) ;
    }
    return out ;
  }

}
