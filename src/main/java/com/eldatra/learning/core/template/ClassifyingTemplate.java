package com.eldatra.learning.core.template;

import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.common.ListWrapper;

import java.util.ArrayList;
import java.util.List;

// template generator that maximizes coverage: from the first five docs,
// the triple whose template has the best coverage is chosen
public class ClassifyingTemplate {

  private Template m_template;
  private List m_initialDocs = new ArrayList();

  public void add(BasicList l) {
    m_initialDocs.add(l);
    // At the fifth document all ten triples of the first five are tried; a tie keeps the earlier
    // triple.
    if(m_initialDocs.size() == 5) {
      for(int i = 0; i < 3; i++)
        for(int j = i+1; j < 4; j++)
          for(int k = j+1; k < 5; k++) {
            Template t = new Template();
            t.add((BasicList)m_initialDocs.get(i));
            t.add((BasicList)m_initialDocs.get(j));
            t.add((BasicList)m_initialDocs.get(k));
            if(m_template == null || t.coverage() > m_template.coverage())
              m_template = t;
          }
    }
    else
    if(m_initialDocs.size() > 5) {
      // Each later document is added to a copy of the template, and the copy is kept when its
      // coverage stays above 90 percent of the current one.
      Template tryTemplate = new Template(m_template);
      tryTemplate.add(l);
      if(tryTemplate.coverage()/m_template.coverage() > 0.9)
        m_template = tryTemplate;
    }
  }

  public Template getTemplate() {
    // Before five documents, this rebuilds from all stored documents on every call.
    if(m_template != null)
      return m_template;
    else
      return TemplateUtil.buildTemplateAndGetSlots(
        new ListWrapper(m_initialDocs)).template;
  }
}
