package com.eldatra.wrap.classify.template;

import com.eldatra.learning.core.template.Template;
import com.eldatra.tokenization.api.TokenList;

import java.util.Iterator;
import java.util.List;

/**
 * Builds one template over the token lists of a set of pages: the token runs they all share are
 * its stripes, the gaps between them its slots.
 */
public class TemplateBuilder {
  private List m_tokenLists;

  /**
   * @param tokenLists the pages, one BasicTokenList each
   */
  public TemplateBuilder(List tokenLists) {
    m_tokenLists = tokenLists;
  }

  public TokenListTemplate buildTemplate() {
    Template template = new Template();
    for (Iterator it = m_tokenLists.iterator(); it.hasNext(); )
      template.add(TokenListTemplate.toBasicList((TokenList) it.next()));
    return new TokenListTemplate(template);
  }
}
