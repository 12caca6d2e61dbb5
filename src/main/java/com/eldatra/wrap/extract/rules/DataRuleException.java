package com.eldatra.wrap.extract.rules;

/**
 * A rule that cannot be built or applied; unchecked, for callers that do not expect bad rules.
 */
public class DataRuleException extends RuntimeException {
  public DataRuleException(String message, Throwable cause) {
    super(message, cause);
  }
}
