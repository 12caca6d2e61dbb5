package com.eldatra.wrap.extract.core;

import com.eldatra.tokenization.api.TokenList;
import com.eldatra.wrap.extract.ExtractedNode;
import com.eldatra.wrap.extract.rules.AbstractRule;
import com.eldatra.wrap.idt.IdtPath;
import com.eldatra.wrap.idt.IdtPathPart;

import java.util.Collections;
import java.util.List;

/**
 * Repeated rows, each holding the list's children. The item rule finds the list, the iteration
 * rule its rows; without an iteration rule the list is one row.
 */
public class ListEctNode extends EctNode {
  private AbstractRule m_iteration;

  public void setItemExtraction(AbstractRule rule) {
    m_item = rule;
  }

  public void setIteration(AbstractRule rule) {
    m_iteration = rule;
  }

  public List getChildren() {
    return m_children;
  }

  /**
   * Rows are numbered from 1 in their paths; a row is an item when the list has no children.
   */
  ExtractedNode extract(TokenList tokens, int first, int last, IdtPath path, String contents) {
    int[] r = extent(tokens, first, last);
    if (r == null) {
      return null;
    }
    ExtractedNode list = new ExtractedNode(ExtractedNode.LIST, m_name, path, r[0], r[1], tokens,
      contents);
    List rows = (m_iteration == null) ? Collections.singletonList(r)
      : m_iteration.rows(tokens, r[0], r[1]);
    for (int k = 0; k < rows.size(); k++) {
      int[] row = (int[]) rows.get(k);
      IdtPath rowPath = path.add(new IdtPathPart(3, k + 1));
      ExtractedNode n = new ExtractedNode(m_children.isEmpty() ? ExtractedNode.ITEM
        : ExtractedNode.GROUP, m_name, rowPath, row[0], row[1], tokens, contents);
      list.getChildren().add(addChildren(n, tokens, row[0], row[1], rowPath, contents));
    }
    return list;
  }
}
