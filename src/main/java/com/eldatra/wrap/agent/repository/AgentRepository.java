package com.eldatra.wrap.agent.repository;

import com.eldatra.common.data.hierarchy.HierarchicalId;
import com.eldatra.wrap.agent.Agent;

import java.io.IOException;

/**
 * A store of agents arranged in a tree of folders.
 */
public interface AgentRepository {
  /**
   * (Re)builds the tree that getHierarchy returns.
   */
  void refreshHierarchy() throws IOException;

  Hierarchy getHierarchy();

  /**
   * Loads the agent with this id.
   */
  Agent getAgent(HierarchicalId id);
}
