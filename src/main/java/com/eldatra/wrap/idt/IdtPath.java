package com.eldatra.wrap.idt;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.wrap.ddt.DdtPath;
import com.eldatra.wrap.ddt.DdtPathPart;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * An instance path: the path of one marked-up or extracted node of a page, e.g. /items[2]/name.
 * Row numbers are kept as given (their base depends on the caller). A path never changes; add and
 * getTail return new paths.
 */
public class IdtPath {
  private ArrayList m_parts;

  /**
   * Constructs a path with no parts.
   */
  public IdtPath() {
    m_parts = new ArrayList();
  }

  /**
   * Parses the form toString writes: "/" alone is the root, then names separated by "/", each
   * followed by any number of "[n]" (n an integer, may be negative). Anything else, such as a
   * missing leading "/", "[]", "[x]" or an unbalanced bracket, throws FetchRuntimeException.
   */
  public IdtPath(String pathString) {
    this();

    if (!pathString.startsWith("/")) {
      throw new FetchRuntimeException("Bad path: " + pathString);
    }

    StringTokenizer st = new StringTokenizer(pathString, "/[]", true);

    while (st.hasMoreTokens()) {
      String tkn = st.nextToken();

      if (tkn.equals("/")) {
        // Only the leading slash adds the root; later slashes only separate names.
        if (m_parts.isEmpty()) {
          m_parts.add(new IdtPathPart(0));
        }
      }
      else if (tkn.equals("[")) {
        try {
          m_parts.add(new IdtPathPart(3, Integer.parseInt(st.nextToken())));
        } catch (RuntimeException e) {
          throw new FetchRuntimeException("Bad path: " + pathString);
        }

        if (!st.hasMoreTokens() || !st.nextToken().equals("]")) {
          throw new FetchRuntimeException("Bad path: " + pathString);
        }
      }
      else if (tkn.equals("]")) {
        throw new FetchRuntimeException("Bad path: " + pathString);
      }
      else {
        m_parts.add(new IdtPathPart(4, tkn));
      }
    }
  }

  private IdtPath(ArrayList parts) {
    m_parts = parts;
  }

  /**
   * Returns a new path with the part added at the end.
   */
  public IdtPath add(IdtPathPart part) {
    ArrayList parts = new ArrayList(m_parts);

    parts.add(part);

    return new IdtPath(parts);
  }

  /**
   * An empty path throws IndexOutOfBoundsException.
   */
  public IdtPathPart getHead() {
    return (IdtPathPart) m_parts.get(0);
  }

  /**
   * Returns a new path without the first part.
   */
  public IdtPath getTail() {
    return new IdtPath(new ArrayList(m_parts.subList(1, m_parts.size())));
  }

  /**
   * Returns a new path without the last part, or null when the path has one part or none.
   */
  IdtPath getParent() {
    return m_parts.size() < 2 ? null : new IdtPath(new ArrayList(m_parts.subList(0,
        m_parts.size() - 1)));
  }

  public boolean isEmpty() {
    return m_parts.isEmpty();
  }

  /**
   * The data path: every row part becomes an index part without its number.
   */
  public DdtPath getDdtPath() {
    ArrayList parts = new ArrayList();

    for (int i = 0; i < m_parts.size(); i++) {
      parts.add(toDdtPathPart((IdtPathPart) m_parts.get(i)));
    }

    return new DdtPath(parts);
  }

  /**
   * True if the paths have the same length and agree part by part: root with root, a name with
   * the same name, a row of any number with an index part.
   */
  public boolean matches(DdtPath path) {
    return getDdtPath().equals(path);
  }

  /**
   * True if the last part matches the given part by the rule of matches.
   */
  public boolean endMatchesWith(DdtPathPart part) {
    return !isEmpty()
        && toDdtPathPart((IdtPathPart) m_parts.get(m_parts.size() - 1)).equals(part);
  }

  private static DdtPathPart toDdtPathPart(IdtPathPart part) {
    return part.getType() == 4 ? new DdtPathPart(4, part.getName()) : new DdtPathPart(part
        .getType());
  }

  public boolean equals(Object obj) {
    return obj instanceof IdtPath && m_parts.equals(((IdtPath) obj).m_parts);
  }

  public int hashCode() {
    return m_parts.hashCode();
  }

  /**
   * The root writes "/", a row "[n]", and a name gets a leading "/" unless it follows the root, so
   * the result parses back through the string constructor.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < m_parts.size(); i++) {
      IdtPathPart part = (IdtPathPart) m_parts.get(i);

      if (part.getType() == 4 && i > 0 && ((IdtPathPart) m_parts.get(i - 1)).getType() != 0) {
        sb.append('/');
      }

      sb.append(part);
    }

    return sb.toString();
  }

  /**
   * The form shown to the users of the XML API, the same as toString.
   */
  public String toABString() {
    return toString();
  }
}
