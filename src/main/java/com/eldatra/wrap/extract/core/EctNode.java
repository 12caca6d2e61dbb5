package com.eldatra.wrap.extract.core;

import com.eldatra.tokenization.api.TokenList;
import com.eldatra.wrap.extract.ExtractedNode;
import com.eldatra.wrap.extract.rules.AbstractRule;
import com.eldatra.wrap.idt.IdtPath;
import com.eldatra.wrap.idt.IdtPathPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the embedded catalog tree, the wrapper's data schema. By default a node extracts as
 * a group: its extent, then its children in it.
 */
public abstract class EctNode {
  String m_name;

  AbstractRule m_item;

  List m_children = new ArrayList();

  public void setName(String name) {
    m_name = name;
  }

  /**
   * This node extracted from its parent's tokens first..last.
   *
   * @return null when it is absent
   */
  ExtractedNode extract(TokenList tokens, int first, int last, IdtPath path, String contents) {
    int[] r = extent(tokens, first, last);
    if (r == null) {
      return null;
    }
    ExtractedNode node = new ExtractedNode(ExtractedNode.GROUP, m_name, path, r[0], r[1], tokens,
      contents);
    return addChildren(node, tokens, r[0], r[1], path, contents);
  }

  /**
   * What the item rule finds in the window, or the whole window when there is no rule.
   */
  int[] extent(TokenList tokens, int first, int last) {
    return (m_item == null) ? new int[] {first, last} : m_item.item(tokens, first, last);
  }

  /**
   * Adds the children extracted from tokens first..last to node, in schema order.
   */
  ExtractedNode addChildren(ExtractedNode node, TokenList tokens, int first, int last,
    IdtPath path, String contents) {
    for (Iterator it = m_children.iterator(); it.hasNext();) {
      EctNode child = (EctNode) it.next();
      ExtractedNode n = child.extract(tokens, first, last,
        path.add(new IdtPathPart(4, child.m_name)), contents);
      if (n != null) {
        node.getChildren().add(n);
      }
    }
    return node;
  }
}
