package com.eldatra.learning.core.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
*  Test helper: runs a main and returns what it printed on System.out
*/
public class Out {

  public interface Main {
    void run() throws Exception ;
  }

  public static String of(Main m) throws Exception {
    PrintStream old = System.out ;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream() ;
    System.setOut(new PrintStream(bytes, true)) ;
    try {
      m.run() ;
    } finally {
      System.setOut(old) ;
    }
    return bytes.toString().replace("\r\n", "\n") ;
  }

}
