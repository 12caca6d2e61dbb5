package com.eldatra.wrap.idt;

/**
 * One part of an IdtPath: the root (type 0), a row of a list (type 3, with its number as given) or
 * a name (type 4).
 */
public class IdtPathPart {
  private int m_type;

  private int m_index;

  private String m_name;

  public IdtPathPart(int type) {
    m_type = type;
  }

  public IdtPathPart(int type, String name) {
    m_type = type;

    m_name = name;
  }

  public IdtPathPart(int type, int index) {
    m_type = type;

    m_index = index;
  }

  public int getType() {
    return m_type;
  }

  /**
   * The row number as given; -1 stands for the last row.
   */
  public int getIndex() {
    return m_index;
  }

  public String getName() {
    return m_name;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof IdtPathPart)) {
      return false;
    }

    IdtPathPart part = (IdtPathPart) obj;

    return m_type == part.m_type && m_index == part.m_index
        && (m_name == null ? part.m_name == null : m_name.equals(part.m_name));
  }

  public int hashCode() {
    return m_type * 31 + m_index + (m_name == null ? 0 : m_name.hashCode());
  }

  /**
   * "/" for the root, "[n]" for a row, the name for a name.
   */
  public String toString() {
    return m_type == 0 ? "/" : m_type == 3 ? "[" + m_index + "]" : m_name;
  }
}
