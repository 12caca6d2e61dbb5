package com.eldatra.learning.document;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.core.common.Out;

public class DefaultElsyDocTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder() ;

  /**
  *  Token offsets index the file text verbatim, line breaks included
  */
  @Test
  public void mainPrintsTheTextOfATokenRange() throws Exception {
    File f = m_tmp.newFile("f.html") ;
    Files.write(f.toPath(), "<b>Hello</b>\r\n world".getBytes()) ;
    final String p = f.getPath() ;
    assertEquals("Hello", Out.of(() -> DefaultElsyDoc.main(new String[] {p, "1", "2"})).trim()) ;
    assertEquals("<b>Hello</b>\n", Out.of(() -> DefaultElsyDoc.main(new String[] {p, "0", "3"}))) ;
    assertEquals("<b>Hello</b>\n world\n", Out.of(() -> DefaultElsyDoc.main(new String[] {p, "0", "4"}))) ;
    assertEquals("\n", Out.of(() -> DefaultElsyDoc.main(new String[] {p, "2", "2"}))) ;
    try {
      DefaultElsyDoc.main(new String[] {p, "0", "9"}) ;
      fail() ;
    } catch (IndexOutOfBoundsException e) {
    }
  }

}
