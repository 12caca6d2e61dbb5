package com.eldatra.wrap.extract.core;

import java.util.List;

/**
 * A group without a rule: its extent is its parent's window (the whole page for the root).
 */
public class NonExtractingGroupEctNode extends EctNode {
  public List getChildren() {
    return m_children;
  }
}
