package com.eldatra.learning.core.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
*  Test helper: runs a main in its own JVM in a given folder (for jobs that write files to the
*  working folder) and returns what it printed
*/
public class Jvm {

  /**
  *  @param args JVM options, then the class name and its arguments
  */
  public static String run(File dir, String... args) throws Exception {
    List cmd = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"))) ;
    cmd.addAll(Arrays.asList(args)) ;
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start() ;
    String out = new String(p.getInputStream().readAllBytes()) ;
    if (p.waitFor() != 0) throw new Exception(out) ;
    return out.replace("\r\n", "\n") ;
  }

}
