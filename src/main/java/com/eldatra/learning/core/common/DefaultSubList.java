package com.eldatra.learning.core.common;

import java.util.List;

/**
*  Builds a subsequence
*/
public class DefaultSubList implements SubList, HasLength {
			       

  /**
   * Bounds are inclusive; size is right-left+1.
   */
  public int left ; // left bound
  public int right ; // right bound (inclusive)
  public List list ; // original list

  // the maximum length of the list to print
  private static final int m_maxLen =
    (System.getProperty("maxlistlength") == null) ?  7 : 
    Integer.parseInt(System.getProperty("maxlistlength")) ;

  /**
   * right is clamped to the last index; left is not checked.
   */
  public DefaultSubList(int left, int right, List list) {
    this.left = left ;
    if (right >= list.size())
      right = list.size() - 1 ;
    this.right = right ;
    this.list = list ;
  }

  public String toString() {
    return toString(list, left, right) ;
  }

  public String toPlainString() {
    StringBuffer sb = new StringBuffer() ;

    for (int i = 0 ; i < this.size() ; i++) {
      if (i > 0)
	sb.append(' ') ;
      sb.append(this.get(i)) ;
    }
    return sb.toString() ;
  }

  public int length() {
    return right-left+1 ;
  }

  public int size() {
    return length() ;
  }

  /**
   * Equal when elements match pairwise, even over different backing lists.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof DefaultSubList))
      return false ;
    DefaultSubList other = (DefaultSubList)obj ;

    int l = length() ;
    if (l != other.length())
      return false ;
    for (int i = 0 ; i < l ; i++) {
      if (!list.get(left+i).equals(other.list.get(other.left+i)))
	return false ;
    }
    return true ;
  }

  /**
   * Uses only the first element, which equal sublists share; an empty sublist has none and
   * hashes to 0.
   */
  public int hashCode() { 
    return (length() > 0) ? list.get(left).hashCode() : 0;
  }

  /**
   * A view of the backing list, not a copy.
   */
  public List toList() {
    return list.subList(left, right+1) ;
  }

  public Object get(int index) {
    return list.get(left+index) ;
  }

  public SubList subList(int fromIndex, int toIndex) {
    throw new Error("Unsupported method: subList") ;
  }

  // display, from [left, right]
  public static String toString(List list, int left, int right) {
    // Truncation starts at nine items when maxlistlength is 7. Example: with that length and
    // indices 0..20, this prints items 0-3, "...21...", then items 18-20.
    StringBuffer sb = new StringBuffer() ;
    sb.append("[*") ;
    
    if (right >= list.size())
      right = list.size() - 1 ;

    int i = left ;
    while (i <= right) {
      if (i > left)
	sb.append(' ') ;

      
      // based on the maximum length, either print all of them or
      // print part of them
      if (right-left > m_maxLen &&
	  i == left+m_maxLen/2+1) {
	sb.append("..." + (right-left+1) + "...") ;
	i = right-(m_maxLen-(m_maxLen/2+1)) ;
      } else {
	sb.append(list.get(i)) ;
      }
      i++ ;
    }
    sb.append("*]") ;
    return sb.toString() ;
  }

  // How long must a suffix be so that it is not repeated earlier in the list?
  public static int shortestUniqueSuffixLength(SubList list) {
    // Length of the shortest suffix that does not also end earlier in the list; occurrences may
    // overlap. For [a,b,a,b] this returns 3; empty gives 0.
    int size = list.size() ;
    if (size == 0)
      return 0 ;

    int matchLength = 1 ;
    // matchEnd is the exclusive end of a candidate earlier occurrence.
    int matchEnd = size-1 ; // match up to the first item
    while (true) {
      // two steps:
      //   (1) try to find any match
      //   (2) try to find a bigger match

      // try to find any large match
      while (true) {
	if (matchEnd-matchLength < 0) 
	  break ;
	int i ;
	for (i = 1 ; i <= matchLength ; i++) {
	  if (!list.get(size-i).equals(list.get(matchEnd-i)))
	    break ;
	}
	if (i <= matchLength) {
	  // we didn't find a match
	  matchEnd-- ;
	} else {
	  break ;
	}
      }

      // unable to grow any bigger
      if (matchEnd-matchLength < 0)
	break ;

      // try to find a bigger match
      while (true) {
	matchLength++ ;
	if (matchEnd-matchLength < 0) 
	  break ;
	if (!list.get(size-matchLength).equals(list.get(matchEnd-matchLength))) {
	  break ;
	}
      }
      matchEnd-- ;
    }
    return matchLength ;
  }


}
