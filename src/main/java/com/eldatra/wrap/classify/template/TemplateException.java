package com.eldatra.wrap.classify.template;

/**
 * A page does not fit a TokenListTemplate, or a token of it lies in no slot.
 */
public class TemplateException extends Exception {

  public TemplateException(String message) {
    super(message);
  }
}
