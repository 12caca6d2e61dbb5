package com.eldatra.wrap.agent.repository;

import com.eldatra.common.persistence.ObjectFactory;

/**
 * Retrieves the repository of a local directory.
 */
public class AgentRepositoryLocalFactory extends ObjectFactory {
  /**
   * key is the path of the repository directory.
   */
  public Object retrieveObject(Object key) {
    return new AgentRepositoryLocal((String) key);
  }
}
