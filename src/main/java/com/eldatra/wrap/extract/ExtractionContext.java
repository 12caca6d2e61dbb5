package com.eldatra.wrap.extract;

import com.eldatra.wrap.document.main.Document;

/**
 * The state of one extraction: the page it runs on.
 */
public class ExtractionContext {
  private Document m_document;

  public ExtractionContext(Document document) {
    m_document = document;
  }
}
