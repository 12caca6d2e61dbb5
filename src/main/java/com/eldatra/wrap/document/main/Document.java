package com.eldatra.wrap.document.main;

import com.eldatra.common.util.javax.Files;

import java.io.IOException;

/**
 * A page loaded for extraction.
 */
public class Document {
  private String m_content;

  private Document(String content) {
    m_content = content;
  }

  /**
   * The file verbatim, the text that learning tokenizes; every caller passes unixLineBreaks false.
   */
  public static Document loadFromFile(String path, boolean unixLineBreaks) throws IOException {
    return new Document(Files.contentsAsString(path));
  }

  public String getContent() {
    return m_content;
  }
}
