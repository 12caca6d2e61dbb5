package com.eldatra.wrap.classify.template;

import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.common.ListWrapper;
import com.eldatra.learning.core.template.Template;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.BasicTokenList;

/**
 * A page template over token lists, made by TemplateBuilder. Its slots are numbered from 0 left
 * to right: slot i is the gap before stripe i, and the last slot follows the last stripe.
 */
public class TokenListTemplate {
  private Template m_template;

  TokenListTemplate(Template template) {
    m_template = template;
  }

  static BasicList toBasicList(TokenList tokenList) {
    return new ListWrapper(tokenList.toList());
  }

  /**
   * @return the page's slots (a Template.BandedList over its tokens)
   * @throws TemplateException if a stripe of the template is missing from the page
   */
  public Template.BandedList getInstantiatedTemplate(BasicTokenList page) throws TemplateException {
    Template.BandedList slots = m_template.getSlots(toBasicList(page));
    if (slots == null)
      throw new TemplateException("the page does not fit the template");
    return slots;
  }

  /**
   * @return the number of the slot holding the token at tokenOffset of the page
   * @throws TemplateException if the page does not fit the template or the token lies in a stripe
   */
  public int getSlotId(BasicTokenList page, int tokenOffset) throws TemplateException {
    Template.BandedList.PositionInfo info = getInstantiatedTemplate(page).getPositionInfo(tokenOffset);
    if (!info.inBand)
      throw new TemplateException("token " + tokenOffset + " lies in a stripe of the template");
    return info.index;
  }
}
