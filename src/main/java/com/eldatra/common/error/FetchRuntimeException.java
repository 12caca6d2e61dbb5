package com.eldatra.common.error;

/**
*  Unchecked exception that carries a message or wraps a checked cause
*/
public class FetchRuntimeException extends RuntimeException {

  public FetchRuntimeException(String msg) {
    super(msg) ;
  }

  public FetchRuntimeException(Throwable cause) {
    super(cause) ;
  }

  /**
  *  The deepest cause in the chain, or this exception when it has none
  */
  public Throwable getInnermostThrowable() {
    Throwable t = this ;
    while (t.getCause() != null) t = t.getCause() ;
    return t ;
  }

}
