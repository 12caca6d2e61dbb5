package com.eldatra.common.informant;

import org.apache.log4j.Logger;

/**
*  Trace and warning messages, sent to the log4j logger "informant" and never to stdout
*/
public class Informant {

  private static final Logger m_logger = Logger.getLogger("informant") ;

  public static void debug(Object msg) {
    m_logger.debug(msg) ;
  }

  public static void alert(String msg) {
    m_logger.warn(msg) ;
  }

}
