package com.eldatra.common.util.misc;

/**
*  Process-wide settings
*/
public class Fetch {

  public static final String LINE_SEPARATOR = System.getProperty("line.separator") ;

  /**
  *  True when started with -Dfetch.development=true
  */
  public static boolean isInDevelopmentMode() {
    return Boolean.getBoolean("fetch.development") ;
  }

}
