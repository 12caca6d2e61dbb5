package com.eldatra.wrap.agent;

/**
 * A node of type 2 that extracts one value.
 */
public class LeafNode extends ExtractionNode {
  /**
   * The value given when an optional item is missing.
   */
  private String m_defaultValue;

  /**
   * itemRule, defaultValue and parent may be null.
   */
  public LeafNode(int type, String id, String name, String itemRule,
      String defaultValue, NonLeafNode parent, boolean optional) {
    super(type, id, name, itemRule, parent, optional);
    m_defaultValue = defaultValue;
  }
}
