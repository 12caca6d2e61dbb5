/*
 * Holds an entry URL wrapped in a Value inside a RequestDeclaration, so callers read it as
 * getRequestDeclaration().getUrl().getValue().
 */
package com.eldatra.wrap.agent;

/**
 * An entry connector of an agent: the request that fetching starts from.
 */
public class Connector {
  private RequestDeclaration m_requestDeclaration;

  public Connector(String url) {
    // The wrapping objects are made here once, and every call to the getter returns the same
    // declaration.
    m_requestDeclaration = new RequestDeclaration(new Value(url));
  }

  public RequestDeclaration getRequestDeclaration() {
    return m_requestDeclaration;
  }

  public static class RequestDeclaration {
    private Value m_url;

    public RequestDeclaration(Value url) {
      m_url = url;
    }

    public Value getUrl() {
      return m_url;
    }
  }

  public static class Value {
    private String m_value;

    public Value(String value) {
      m_value = value;
    }

    public String getValue() {
      return m_value;
    }
  }
}
