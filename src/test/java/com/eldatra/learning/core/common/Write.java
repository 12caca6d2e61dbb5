package com.eldatra.learning.core.common;

import java.io.File;
import java.nio.file.Files;

/**
*  Test helper: writes the input files of a job
*/
public class Write {

  /**
  *  Writes text to dir/name, making the folders it needs
  */
  public static File file(File dir, String name, String text) throws Exception {
    File f = new File(dir, name) ;
    f.getParentFile().mkdirs() ;
    Files.write(f.toPath(), text.getBytes()) ;
    return f ;
  }

}
