package com.eldatra.learning.automaticmarkup.test;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import antlr.Token;

import com.eldatra.learning.core.common.Out;

public class AutomaticMarkupJobTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder() ;

  @Test
  public void marksUpPagesFromExampleItemsAndLists() throws Exception {
    File dir = tmp.getRoot() ;
    write(dir, "pages/a.html", "<b>Widget</b>") ;
    write(dir, "pages/b.html", "<b>Gadget</b>") ;
    write(dir, "pages/notes.txt", "<b>Other</b>") ;
    String log1 = write(dir, "log1.txt", "(name)\n----\n(\"Widget\")\n(\"Gadget\")\n") ;
    String out = Out.of(() -> com.eldatra.learning.automaticmarkup.test.Test.main(
        new String[] {dir + "/pages", "name", log1})) ;
    assertTrue(out, out.startsWith("Starting up\nWidget\nGadget\n")) ;
    assertTrue(out, out.contains("Legacy Tree after Markup:\nType: group    Name: null\n    Type: item    Name: null\n"
                                 + "        Legacy extracts:\n            [Widget]{0}\n            [Gadget]{0}\n")) ;
    assertTrue(out, out.contains("Test extract:  Widget {1}") && out.contains("Test extract:  Gadget {1}")) ;
    assertEquals(out, 2, out.split("Here is an OMU tree for the page: \\|Doc\\|Doc").length - 1) ;
    assertTrue(out, out.endsWith("DONE\n") && !out.contains("notes")) ;

    write(dir, "rows/a.html", "<tr><td>Widget</td><td>3.50</td></tr><tr><td>Gadget</td><td>7</td></tr>") ;
    write(dir, "rows/b.html", "<tr><td>Gizmo</td><td>12</td></tr><tr><td>Widget</td><td>3.50</td></tr>") ;
    String log2 = write(dir, "log2.txt", "(name price)\n---\n(\"Widget\" \"3.50\")\n(\"Gadget\" NIL)\n(NIL \"7\")\n") ;
    out = Out.of(() -> com.eldatra.learning.automaticmarkup.test.Test.main(
        new String[] {dir + "/rows", "name,price", log2})) ;
    assertTrue(out, out.startsWith("Starting up\n[Widget, Gadget]\n[3.50, 7]\n")) ;
    assertTrue(out, out.contains("Type: group    Name: root\n    Type: list    Name: list\n        Type: group    Name: row\n"
                                 + "            Type: item    Name: name\n")) ;
    assertTrue(out, out.contains("Type: item    Name: price") && out.contains("Test extract:  3 . 50 {")) ;
    assertTrue(out, out.endsWith("DONE\n")) ;
  }

  @Test
  public void lexerReadsIdsDashesStringsAndNil() throws Exception {
    String log = "(name price)\r\n-----\n(\"Widget x\" NIL)\n" ;
    LogDataLexer lexer = new LogDataLexer(new ByteArrayInputStream(log.getBytes())) ;
    StringBuffer sb = new StringBuffer() ;
    for (Token t = lexer.nextToken() ; t.getType() != Token.EOF_TYPE ; t = lexer.nextToken())
      sb.append(LogDataParser._tokenNames[t.getType()] + ":" + t.getText() + "@" + t.getLine() + " ") ;
    assertEquals("LPAREN:(@1 ID:name@1 ID:price@1 RPAREN:)@1 DASHES:-----@2 LPAREN:(@3 "
                 + "STRING:Widget x@3 \"NIL\":NIL@3 RPAREN:)@3 ", sb.toString()) ;
  }

  private static String write(File dir, String name, String text) throws Exception {
    File f = new File(dir, name) ;
    f.getParentFile().mkdirs() ;
    FileWriter w = new FileWriter(f) ;
    w.write(text) ;
    w.close() ;
    return f.getPath() ;
  }

}
