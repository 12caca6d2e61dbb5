/*
 * Holds one item's two independent spans: a user span with its text, set by setUser, and a
 * computed span with its enclosing parent span, set by setComputed. Each setter raises its own
 * flag, so readers check isUserMarkup or isComputedMarkup before trusting the matching getters.
 */
package com.eldatra.wrap.markup;

public class ItemMarkup {
  private boolean m_userMarkup;

  private int m_userBegin;

  private int m_userEnd;

  private String m_text;

  /**
   * Stays false until setComputed runs; the computed int fields read 0 until then.
   */
  private boolean m_computedMarkup = false;

  private int m_computedBegin;

  private int m_computedEnd;

  private int m_computedParentBegin;

  private int m_computedParentEnd;

  public ItemMarkup() {
    m_userMarkup = false;
  }

  public void setUser(int begin, int end, String text) {
    m_userBegin = begin;

    m_userEnd = end;

    m_text = text;

    m_userMarkup = true;
  }

  public void setComputed(int begin, int end, int parentBegin, int parentEnd) {
    m_computedBegin = begin;

    m_computedEnd = end;

    m_computedParentBegin = parentBegin;

    m_computedParentEnd = parentEnd;

    m_computedMarkup = true;
  }

  public boolean isUserMarkup() {
    return m_userMarkup;
  }

  public boolean isComputedMarkup() {
    return m_computedMarkup;
  }

  public int getUserBegin() {
    return m_userBegin;
  }

  public int getUserEnd() {
    return m_userEnd;
  }

  public String getText() {
    return m_text;
  }

  public int getComputedBegin() {
    return m_computedBegin;
  }

  public int getComputedEnd() {
    return m_computedEnd;
  }

  public int getComputedParentBegin() {
    return m_computedParentBegin;
  }

  public int getComputedParentEnd() {
    return m_computedParentEnd;
  }

}
