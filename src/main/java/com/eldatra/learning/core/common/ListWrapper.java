/*
 * Adapts a java.util.List to BasicList, and subList returns views that point to their parent
 * rather than copies. Each view stores its parent and its offset. toAncestorIndex adds the offsets
 * level by level until it reaches the ancestor asked for, so get, toList and toString on a nested
 * view convert indices into the root wrapper's positions and delegate there. Display of a range is
 * left to the SubStringableList.
 */
package com.eldatra.learning.core.common;

import java.util.List;

/**
*  Wraps list.
*/
public class ListWrapper implements BasicList {

  private SubStringableList m_l ;

  public ListWrapper(List l) {
    this(new DefaultSubStringableList(l, ",")) ;
  }

  public ListWrapper(SubStringableList l) {
    m_l = l ;
  }
			       
  public int size() {
    return m_l.getList().size() ;
  }

  public Object get(int index) {
    return m_l.getList().get(index) ;
  }

  // get a sublist
  public BasicList subList(int fromIndex, int toIndex) {
    return new SubListWrapper(this, fromIndex, toIndex) ;
  }

  // find the index of this ancestor (if there)
  public int toAncestorIndex(BasicList l, int i) {
    // The root wrapper is the top of every chain, so any other ancestor cannot be in this chain.
    if (l != this)
      throw new IllegalArgumentException("toAncestorIndex") ;
    return i ;
  }

  // convert to a tuple
  public List toList() {
    return m_l.getList() ;
  }

  public String toString() {
    return toString(0, size()) ;
  }

  public String toString(int from, int to) {
    return m_l.toString(from, to) ;
  }

  private static class SubListWrapper implements BasicList {
			       
    private BasicList m_parent ;
    private int m_from ;
    private int m_to ;

    private SubListWrapper(BasicList parent, int from, int to) {
      m_parent = parent ;
      m_from = from ;
      m_to = to ;
    }

    
    public int size() {
      // Bounds are half-open [from, to) and are not checked against the parent here.
      return m_to-m_from ;
    }


    public Object get(int index) {
      // Translates the index by one level. Example: for a view from 2 over the root, get(1) reads
      // root.get(3).
      return m_parent.get(toAncestorIndex(m_parent, index)) ;
    }
    
    // get a sublist
    public BasicList subList(int fromIndex, int toIndex) {
      return new SubListWrapper(this, fromIndex, toIndex) ;
    }
    
    // find the index of this ancestor (if there)
    public int toAncestorIndex(BasicList l, int i) {
      if (l == this) {
	return i ;
      }
      // Example: A = root.subList(2,8) and B = A.subList(1,4). B.toAncestorIndex(root,0) calls
      // A.toAncestorIndex(root,1), which becomes root.toAncestorIndex(root,3) and returns 3.
      return m_parent.toAncestorIndex(l, i+m_from) ;
    }
    
    // convert to a tuple
    public List toList() {
      // Uses size() as the exclusive end, so the slice is [offset, offset+size) of the parent's
      // list.
      return m_parent.toList().subList(toAncestorIndex(m_parent, 0),
				       toAncestorIndex(m_parent, size())) ;
    }


    public String toString() {
      return toString(0, size()) ;
    }

    public String toString(int from, int to) {
      return m_parent.toString(toAncestorIndex(m_parent, from), toAncestorIndex(m_parent, to)) ;
    }

  }


}
