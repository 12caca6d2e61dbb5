package com.eldatra.wrap.agent;

import java.util.ArrayList;
import java.util.List;

/**
 * One agent: its id, its name, the connectors where fetching starts and its wrappers. The lists
 * are returned as held, so the reader of the agent fills them.
 */
public class Agent {
  private String m_id;

  private String m_name;

  private List m_entryConnectors = new ArrayList();

  private List m_wrappers = new ArrayList();

  private List m_allWrappers = new ArrayList();

  public Agent(String id, String name) {
    m_id = id;
    m_name = name;
  }

  public String getId() {
    return m_id;
  }

  public String getName() {
    return m_name;
  }

  /**
   * The Connectors, possibly none.
   */
  public List getEntryConnectors() {
    return m_entryConnectors;
  }

  /**
   * The enabled Wrappers.
   */
  public List getWrappers() {
    return m_wrappers;
  }

  /**
   * The enabled and the disabled Wrappers.
   */
  public List getWrappersIncludeDisabled() {
    return m_allWrappers;
  }
}
