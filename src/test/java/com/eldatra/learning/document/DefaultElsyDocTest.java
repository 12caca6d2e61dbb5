/*
 * Runs DefaultElsyDoc.main on a file with a CRLF line break and checks the text it prints for
 * token ranges.
 */
package com.eldatra.learning.document;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Write;

public class DefaultElsyDocTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder() ;

  /**
  *  Token offsets index the file text verbatim, line breaks included
  */
  @Test
  public void mainPrintsTheTextOfATokenRange() throws Exception {
    final String p = Write.file(m_tmp.getRoot(), "f.html", "<b>Hello</b>\r\n world").getPath() ;
    // Token 1 is Hello; trim drops the line break that follows the printed text.
    assertEquals("Hello", Out.of(() -> DefaultElsyDoc.main(new String[] {p, "1", "2"})).trim()) ;
    // Tokens 0 to 4 print the whole file; Out turns the CRLF into "\n".
    assertEquals("<b>Hello</b>\n world\n", Out.of(() -> DefaultElsyDoc.main(new String[] {p, "0", "4"}))) ;
    // An empty range prints only a line break.
    assertEquals("\n", Out.of(() -> DefaultElsyDoc.main(new String[] {p, "2", "2"}))) ;
    try {
      // An end past the last token throws IndexOutOfBoundsException.
      DefaultElsyDoc.main(new String[] {p, "0", "9"}) ;
      fail() ;
    } catch (IndexOutOfBoundsException e) {
    }
  }

}
