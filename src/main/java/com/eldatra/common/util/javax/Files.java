package com.eldatra.common.util.javax;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;

/**
*  File helpers
*/
public class Files {

  /**
  *  The whole file verbatim, decoded as FileReader decodes it, so token offsets index it
  */
  public static String contentsAsString(File f) throws IOException {
    return Readers.readerAsString(new FileReader(f)) ;
  }

  public static String contentsAsString(String path) throws IOException {
    return contentsAsString(new File(path)) ;
  }

  /**
  *  Accepts files (not folders) whose names end in .html or .htm, in any case
  */
  public static FileFilter getHTMLFileFilter() {
    return new FileFilter() {
      public boolean accept(File f) {
        String name = f.getName().toLowerCase() ;
        return f.isFile() && (name.endsWith(".html") || name.endsWith(".htm")) ;
      }
    } ;
  }

}
