package com.eldatra.common.util.javax;

import java.io.IOException;
import java.io.Reader;

/**
*  Reader helpers
*/
public class Readers {

  /**
  *  Reads to the end and returns the text verbatim; the reader is closed
  */
  public static String readerAsString(Reader r) throws IOException {
    try {
      StringBuffer sb = new StringBuffer() ;
      char[] buf = new char[8192] ;
      for (int n; (n = r.read(buf)) >= 0; ) sb.append(buf, 0, n) ;
      return sb.toString() ;
    } finally {
      r.close() ;
    }
  }

}
