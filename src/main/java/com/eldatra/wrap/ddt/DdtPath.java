package com.eldatra.wrap.ddt;

import java.util.ArrayList;
import java.util.List;

/**
 * A data path: the path of a node of the wrapper's data schema, the same for every row of a list,
 * e.g. /items[]/name. It is made from an instance path (IdtPath.getDdtPath) and never changes.
 */
public class DdtPath implements Comparable {
  private ArrayList m_parts;

  /**
   * @param parts the DdtPathParts from the root on; the list is copied
   */
  public DdtPath(List parts) {
    m_parts = new ArrayList(parts);
  }

  /**
   * Compares part by part; when one path is a prefix of the other, the longer one sorts first, so
   * /items[]/name, /items[], /items, /price is ascending order.
   */
  public int compareTo(Object o) {
    DdtPath path = (DdtPath) o;

    for (int i = 0; i < m_parts.size() && i < path.m_parts.size(); i++) {
      int c = ((DdtPathPart) m_parts.get(i)).compareTo(path.m_parts.get(i));

      if (c != 0) {
        return c;
      }
    }

    return path.m_parts.size() - m_parts.size();
  }

  /**
   * Returns true if the last part equals the given one; any index part equals any other.
   */
  public boolean endsWith(DdtPathPart part) {
    return !m_parts.isEmpty() && m_parts.get(m_parts.size() - 1).equals(part);
  }

  public boolean equals(Object obj) {
    return obj instanceof DdtPath && m_parts.equals(((DdtPath) obj).m_parts);
  }

  public int hashCode() {
    return m_parts.hashCode();
  }

  /**
   * The root writes "/", an index "[]", and a name gets a leading "/" unless it follows the root.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < m_parts.size(); i++) {
      DdtPathPart part = (DdtPathPart) m_parts.get(i);

      if (part.m_type == 4 && i > 0 && ((DdtPathPart) m_parts.get(i - 1)).m_type != 0) {
        sb.append('/');
      }

      sb.append(part);
    }

    return sb.toString();
  }
}
