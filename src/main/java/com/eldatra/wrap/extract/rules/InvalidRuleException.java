package com.eldatra.wrap.extract.rules;

/**
 * Rule text that does not parse; the message tells where and what was expected.
 */
public class InvalidRuleException extends Exception {
  public InvalidRuleException(String message) {
    super(message);
  }
}
