package com.eldatra.wrap.agent.repository;

import com.eldatra.common.data.hierarchy.HierarchicalId;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the repository hierarchy; its children are folders and agents.
 */
public class Node {
  private HierarchicalId m_id;

  private List m_children = new ArrayList();

  public Node(HierarchicalId id) {
    m_id = id;
  }

  public HierarchicalId getId() {
    return m_id;
  }

  public int getChildCount() {
    return m_children.size();
  }

  public Node getChildNode(int i) {
    return (Node) m_children.get(i);
  }

  void addChildNode(Node child) {
    m_children.add(child);
  }

  /**
   * The id with a leading '/', so the root prints as "/".
   */
  public String toString() {
    return "/" + m_id;
  }
}
