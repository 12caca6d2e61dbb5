package com.eldatra.wrap.agent;

import java.util.List;

/**
 * One wrapper of an agent: its id, the name of its folder under the agent's Wrappers/, the id of
 * the tokenizer its token positions refer to, its extraction tree and its sample documents.
 */
public class Wrapper {
  private String m_id;

  private String m_folderId;

  private String m_tokenizerId;

  private Ect m_ect;

  private List m_sampleDocuments;

  public Wrapper(String id, String folderId, String tokenizerId, Ect ect,
      List sampleDocuments) {
    m_id = id;
    m_folderId = folderId;
    m_tokenizerId = tokenizerId;
    m_ect = ect;
    m_sampleDocuments = sampleDocuments;
  }

  public String getId() {
    return m_id;
  }

  public String getFolderId() {
    return m_folderId;
  }

  public String getTokenizerId() {
    return m_tokenizerId;
  }

  public Ect getEct() {
    return m_ect;
  }

  /**
   * The SampleDocuments.
   */
  public List getSampleDocuments() {
    return m_sampleDocuments;
  }

  public String toString() {
    return m_id + " (" + m_folderId + ")";
  }
}
