package com.eldatra.wrap.extract;

import com.eldatra.tokenization.api.Token;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.wrap.idt.IdtPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the instance tree that extraction builds: an item, a group (also the root and the
 * rows of lists with children) or a list, spanning tokens first..last inclusive.
 */
public class ExtractedNode {
  public static final int ITEM = 1;

  public static final int GROUP = 2;

  public static final int LIST = 3;

  private int m_type;

  private String m_name;

  private IdtPath m_idtPath;

  private int m_first;

  private int m_last;

  private TokenList m_tokens;

  private String m_contents;

  private List m_children = new ArrayList();

  /**
   * @param contents the text the tokens were cut from
   */
  public ExtractedNode(int type, String name, IdtPath idtPath, int first, int last,
    TokenList tokens, String contents) {
    m_type = type;
    m_name = name;
    m_idtPath = idtPath;
    m_first = first;
    m_last = last;
    m_tokens = tokens;
    m_contents = contents;
  }

  public int getType() {
    return m_type;
  }

  public String getName() {
    return m_name;
  }

  public IdtPath getIdtPath() {
    return m_idtPath;
  }

  public int getFirstTokenPosition() {
    return m_first;
  }

  public int getLastTokenPosition() {
    return m_last;
  }

  /**
   * The text from the first token's first character to the last token's last.
   */
  public String getContent() {
    Token last = m_tokens.getToken(m_last);
    return m_contents.substring(m_tokens.getToken(m_first).getBegin(), last.getBegin()
      + last.getText().length());
  }

  public List getChildren() {
    return m_children;
  }

  /**
   * Visits this node, then its descendents in pre-order.
   */
  public void visitSelfAndDescendents(ExtractedNodeVisitor visitor) {
    visitor.visit(this);
    for (Iterator it = m_children.iterator(); it.hasNext();) {
      ((ExtractedNode) it.next()).visitSelfAndDescendents(visitor);
    }
  }

  /**
   * One line per node, indented by depth: name, path, token span and an item's content.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    append(sb, "");
    return sb.toString();
  }

  private void append(StringBuffer sb, String indent) {
    sb.append(indent + m_name + " " + m_idtPath + " " + m_first + "-" + m_last);
    if (m_type == ITEM) {
      sb.append(" \"" + getContent() + "\"");
    }
    sb.append('\n');
    for (Iterator it = m_children.iterator(); it.hasNext();) {
      ((ExtractedNode) it.next()).append(sb, indent + "  ");
    }
  }
}
