package com.eldatra.wrap.agent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of type 0 (list: an item rule and an iteration rule over its rows), 1 (group: an item
 * rule) or 6 (root: no rule), with child nodes.
 */
public class NonLeafNode extends ExtractionNode {
  /**
   * The rule text that finds each row of a list's item.
   */
  private String m_iterationRule;

  private List m_childNodes;

  /**
   * itemRule, iterationRule, childNodes and parent may be null.
   */
  public NonLeafNode(int type, String id, String name, String itemRule,
      String iterationRule, List childNodes, NonLeafNode parent, boolean optional) {
    super(type, id, name, itemRule, parent, optional);
    m_iterationRule = iterationRule;
    m_childNodes = childNodes == null ? new ArrayList() : childNodes;
  }

  public void addChildNode(ExtractionNode child) {
    m_childNodes.add(child);
    child.setParent(this);
  }

  public String getIterationRule() {
    return m_iterationRule;
  }

  public void setIterationRule(String ruleText) {
    m_iterationRule = ruleText;
  }

  public List getChildNodes() {
    return m_childNodes;
  }

  ExtractionNode findNode(String id) {
    ExtractionNode result = super.findNode(id);
    for (Iterator it = m_childNodes.iterator(); result == null && it.hasNext();) {
      result = ((ExtractionNode) it.next()).findNode(id);
    }
    return result;
  }
}
