package com.eldatra.common.data.hierarchy;

/**
 * Identifies a node of a hierarchy by its path from the root: the names of the nodes below the
 * root joined by '/'. The root's id is "".
 */
public class HierarchicalId {
  private String m_path;

  private HierarchicalId(String path) {
    m_path = path;
  }

  /**
   * Leading and trailing '/' are dropped, so "/shop" and "shop" name the same node.
   */
  public static HierarchicalId newInstance(String id) {
    return new HierarchicalId(id.replaceAll("^/+|/+$", ""));
  }

  public boolean equals(Object o) {
    return o instanceof HierarchicalId && ((HierarchicalId) o).m_path.equals(m_path);
  }

  public int hashCode() {
    return m_path.hashCode();
  }

  public String toString() {
    return m_path;
  }
}
