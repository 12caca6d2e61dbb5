package com.eldatra.wrap.agent.repository;

import com.eldatra.common.data.hierarchy.HierarchicalId;

/**
 * The tree of folders and agents of a repository.
 */
public class Hierarchy {
  private Node m_root;

  public Hierarchy(Node root) {
    m_root = root;
  }

  public Node getRoot() {
    return m_root;
  }

  /**
   * Returns the node with this id, or null if the tree has none.
   */
  public Node getNode(HierarchicalId id) {
    return find(m_root, id);
  }

  private static Node find(Node n, HierarchicalId id) {
    if (n.getId().equals(id)) {
      return n;
    }
    for (int i = 0; i < n.getChildCount(); i++) {
      Node result = find(n.getChildNode(i), id);
      if (result != null) {
        return result;
      }
    }
    return null;
  }
}
