package com.eldatra.wrap.agent.repository;

import com.eldatra.common.data.hierarchy.HierarchicalId;

/**
 * An agent of the repository hierarchy; it has no children.
 */
public class LeafNode extends Node {
  public LeafNode(HierarchicalId id) {
    super(id);
  }
}
