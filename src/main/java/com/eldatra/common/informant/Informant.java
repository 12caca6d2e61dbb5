package com.eldatra.common.informant;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
*  Trace and warning messages, sent to the log4j logger "informant" and never to stdout
*/
public class Informant {

  private static final Logger m_logger = Logger.getLogger("informant") ;

  /**
  *  Unless a log4j configuration is given, debug is off and alerts go to stderr
  */
  static {
    if (System.getProperty("log4j.configuration") == null) {
      m_logger.setLevel(Level.WARN) ;
      m_logger.setAdditivity(false) ;
      m_logger.addAppender(new ConsoleAppender(new PatternLayout("%p: %m%n"), ConsoleAppender.SYSTEM_ERR)) ;
    }
  }

  public static void debug(Object msg) {
    m_logger.debug(msg) ;
  }

  public static void alert(String msg) {
    m_logger.warn(msg) ;
  }

}
