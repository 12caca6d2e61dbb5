/*
 * Replaces the group extraction of its base so that a leaf becomes one ITEM node spanning what its
 * rule finds, with no children.
 */
package com.eldatra.wrap.extract.core;

import com.eldatra.tokenization.api.TokenList;
import com.eldatra.wrap.extract.ExtractedNode;
import com.eldatra.wrap.extract.rules.AbstractRule;
import com.eldatra.wrap.idt.IdtPath;

/**
 * One text item; without an item rule it is never extracted.
 */
public class LeafEctNode extends EctNode {
  public void setItemExtraction(AbstractRule rule) {
    m_item = rule;
  }

  ExtractedNode extract(TokenList tokens, int first, int last, IdtPath path, String contents) {
    // The item method also gives null when the begin rule fails or the end cursor does not pass
    // the begin, so the parent leaves this leaf out.
    int[] r = (m_item == null) ? null : m_item.item(tokens, first, last);
    return (r == null) ? null : new ExtractedNode(ExtractedNode.ITEM, m_name, path, r[0], r[1],
      tokens, contents);
  }
}
