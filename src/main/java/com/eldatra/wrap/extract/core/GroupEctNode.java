package com.eldatra.wrap.extract.core;

import com.eldatra.wrap.extract.rules.AbstractRule;

import java.util.List;

/**
 * A tuple of named children, found once in its parent by its item rule.
 */
public class GroupEctNode extends EctNode {
  public void setItemExtraction(AbstractRule rule) {
    m_item = rule;
  }

  public List getChildren() {
    return m_children;
  }
}
