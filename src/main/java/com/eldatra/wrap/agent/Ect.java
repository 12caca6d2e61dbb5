package com.eldatra.wrap.agent;

/**
 * The extraction tree of a wrapper.
 */
public class Ect {
  private ExtractionNode m_root;

  public Ect(ExtractionNode root) {
    m_root = root;
  }

  /**
   * Returns the node with this id anywhere in the tree, or null if there is none.
   */
  public ExtractionNode getNodeWithId(String id) {
    return m_root.findNode(id);
  }
}
