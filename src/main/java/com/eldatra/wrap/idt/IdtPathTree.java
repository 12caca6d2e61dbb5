package com.eldatra.wrap.idt;

import com.eldatra.wrap.ddt.DdtPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The paths of one page, each with a value, as a tree: putting a path also adds its missing
 * ancestors as nodes without a value. Children are kept in the order they were added.
 */
public class IdtPathTree {
  /**
   * Maps each path that holds a value to its value.
   */
  private HashMap m_values = new HashMap();

  /**
   * Maps each node's path to the list of its children's paths; the key null holds the top-level
   * paths (the root path "/" for paths that start with it).
   */
  private HashMap m_children = new HashMap();

  public IdtPathTree() {
    m_children.put(null, new ArrayList());
  }

  /**
   * Returns the value, or null for a path without one.
   */
  public Object get(IdtPath path) {
    return m_values.get(path);
  }

  public void put(IdtPath path, Object value) {
    m_values.put(path, value);

    addNode(path);
  }

  private void addNode(IdtPath path) {
    if (!m_children.containsKey(path)) {
      m_children.put(path, new ArrayList());

      IdtPath parent = path.getParent();

      if (parent != null) {
        addNode(parent);
      }

      ((List) m_children.get(parent)).add(path);
    }
  }

  /**
   * The paths of the direct children of the given path, with or without a value; null gives the
   * top-level paths, and a path not in the tree gives an empty list.
   */
  public List getSubPaths(IdtPath path) {
    List l = (List) m_children.get(path);

    return l == null ? Collections.EMPTY_LIST : l;
  }

  /**
   * Every path that holds a value.
   */
  public List getEntryPaths() {
    return new ArrayList(m_values.keySet());
  }

  /**
   * Every path that holds a value and matches the data path.
   */
  public List getMatchingPaths(DdtPath ddtPath) {
    ArrayList l = new ArrayList();

    for (Iterator it = m_values.keySet().iterator(); it.hasNext();) {
      IdtPath path = (IdtPath) it.next();

      if (path.matches(ddtPath)) {
        l.add(path);
      }
    }

    return l;
  }
}
