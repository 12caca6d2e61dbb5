package com.eldatra.wrap.agent.repository;

import com.eldatra.common.data.hierarchy.HierarchicalId;
import com.eldatra.common.error.FetchRuntimeException;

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
   * Returns the node with this id.
   *
   * @throws FetchRuntimeException if the tree has none
   */
  public Node getNode(HierarchicalId id) {
    Node result = find(m_root, id);
    if (result == null) {
      throw new FetchRuntimeException("No node with id '" + id + "'");
    }
    return result;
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
