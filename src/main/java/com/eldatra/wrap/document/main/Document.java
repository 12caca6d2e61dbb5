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
   * @param unixLineBreaks true turns every line break into "\n"; false keeps the file verbatim,
   *          the text that learning tokenizes
   */
  public static Document loadFromFile(String path, boolean unixLineBreaks) throws IOException {
    String s = Files.contentsAsString(path);
    return new Document(unixLineBreaks ? s.replaceAll("\r\n?", "\n") : s);
  }

  public String getContent() {
    return m_content;
  }
}
