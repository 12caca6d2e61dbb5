package com.eldatra.wrap.agent;

/**
 * A node of a wrapper's extraction tree. Types: 0 list, 1 group, 2 leaf, 6 root.
 */
public abstract class ExtractionNode {
  private int m_type;

  private String m_id;

  private String m_name;

  /**
   * The rule text that finds the node's item within its parent's item.
   */
  private String m_itemRule;

  private NonLeafNode m_parent;

  /**
   * Whether a page may lack the node's item.
   */
  private boolean m_optional;

  protected ExtractionNode(int type, String id, String name, String itemRule,
      NonLeafNode parent, boolean optional) {
    m_type = type;
    m_id = id;
    m_name = name;
    m_itemRule = itemRule;
    m_parent = parent;
    m_optional = optional;
  }

  public int getType() {
    return m_type;
  }

  public String getName() {
    return m_name;
  }

  public String getItemRule() {
    return m_itemRule;
  }

  public void setItemRule(String ruleText) {
    m_itemRule = ruleText;
  }

  void setParent(NonLeafNode parent) {
    m_parent = parent;
  }

  /**
   * Returns this node if it has this id, else null; NonLeafNode searches its subtree too.
   */
  ExtractionNode findNode(String id) {
    return m_id.equals(id) ? this : null;
  }
}
