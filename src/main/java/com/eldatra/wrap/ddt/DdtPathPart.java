package com.eldatra.wrap.ddt;

/**
 * One part of a DdtPath: the root (type 0), a row of a list (type 3, without a number) or a name
 * (type 4). The type numbers are those of IdtPathPart, and they set the sort order: root, then
 * index, then name; names compare as Strings.
 */
public class DdtPathPart implements Comparable {
  /** Read by DdtPath.toString. */
  int m_type;

  private String m_name;

  public DdtPathPart(int type) {
    m_type = type;
  }

  public DdtPathPart(int type, String name) {
    m_type = type;

    m_name = name;
  }

  public int compareTo(Object o) {
    DdtPathPart part = (DdtPathPart) o;

    if (m_type != part.m_type) {
      return m_type < part.m_type ? -1 : 1;
    }

    // All index parts are the same, and so are all root parts.
    return m_type == 4 ? m_name.compareTo(part.m_name) : 0;
  }

  public boolean equals(Object obj) {
    return obj instanceof DdtPathPart && compareTo(obj) == 0;
  }

  public int hashCode() {
    return m_type == 4 ? m_name.hashCode() : m_type;
  }

  public String toString() {
    return m_type == 0 ? "/" : m_type == 3 ? "[]" : m_name;
  }
}
