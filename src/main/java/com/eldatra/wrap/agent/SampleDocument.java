package com.eldatra.wrap.agent;

import com.eldatra.wrap.document.main.Document;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A sample page of a wrapper with the values marked up on it ("learn values").
 */
public class SampleDocument {
  private File m_file;

  private List m_learnValues;

  private Document m_document;

  /**
   * learnValues is null for a page with no markup.
   */
  public SampleDocument(File file, List learnValues) {
    m_file = file;
    m_learnValues = learnValues;
  }

  /**
   * The page's file name in the wrapper's samples/ folder.
   */
  public String getFileName() {
    return m_file.getName();
  }

  /**
   * Loads the page on first use; it is kept until releaseDocument.
   */
  public Document getDocument() throws IOException {
    if (m_document == null) {
      m_document = Document.loadFromFile(m_file.getPath(), false);
    }
    return m_document;
  }

  public void releaseDocument() {
    m_document = null;
  }

  /**
   * The LearnValues, or null if the page has no markup.
   */
  public List getLearnValues() {
    return m_learnValues;
  }

  /**
   * One marked-up value: the dotted ids of the extraction nodes down to it, flags (1 empty
   * markup, 2 or 4 markup), and its span as 1-based token numbers (both 0 if not given) or as
   * character offsets, the end inclusive.
   */
  public static class LearnValue {
    private String m_id;

    private int m_flags;

    private int m_startToken;

    private int m_endToken;

    private int m_startCharacter;

    private int m_endCharacter;

    public LearnValue(String id, int flags, int startToken, int endToken,
        int startCharacter, int endCharacter) {
      m_id = id;
      m_flags = flags;
      m_startToken = startToken;
      m_endToken = endToken;
      m_startCharacter = startCharacter;
      m_endCharacter = endCharacter;
    }

    public String getId() {
      return m_id;
    }

    public int getFlags() {
      return m_flags;
    }

    public int getStartToken() {
      return m_startToken;
    }

    public int getEndToken() {
      return m_endToken;
    }

    public int getStartCharacter() {
      return m_startCharacter;
    }

    public int getEndCharacter() {
      return m_endCharacter;
    }

    public String toString() {
      return m_id + " flags=" + m_flags + " tokens=" + m_startToken + ".." + m_endToken
          + " characters=" + m_startCharacter + ".." + m_endCharacter;
    }
  }
}
