package com.eldatra.learning.automaticmarkup.test;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Write;

public class AutomaticMarkupJobTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder() ;

  @Test
  public void marksUpPagesFromExampleItemsAndLists() throws Exception {
    File dir = tmp.getRoot() ;
    Write.file(dir, "pages/a.html", "<b>Widget</b>") ;
    Write.file(dir, "pages/b.html", "<b>Gadget</b>") ;
    Write.file(dir, "pages/notes.txt", "<b>Other</b>") ;
    String log1 = Write.file(dir, "log1.txt", "(name)\n----\n(\"Widget\")\n(\"Gadget\")\n").getPath() ;
    String out = Out.of(() -> com.eldatra.learning.automaticmarkup.test.Test.main(
        new String[] {dir + "/pages", "name", log1})) ;
    assertTrue(out, out.startsWith("Starting up\nWidget\nGadget\n")) ;
    assertTrue(out, out.contains("Legacy Tree after Markup:\nType: group    Name: null\n    Type: item    Name: null\n"
                                 + "        Legacy extracts:\n            [Widget]{0}\n            [Gadget]{0}\n")) ;
    assertTrue(out, out.contains("Test extract:  Widget {1}") && out.contains("Test extract:  Gadget {1}")) ;
    assertEquals(out, 2, out.split("Here is an OMU tree for the page: \\|Doc\\|Doc").length - 1) ;
    assertTrue(out, out.endsWith("DONE\n") && !out.contains("notes")) ;

    Write.file(dir, "rows/a.html", "<tr><td>Widget</td><td>3.50</td></tr><tr><td>Gadget</td><td>7</td></tr>") ;
    Write.file(dir, "rows/b.html", "<tr><td>Gizmo</td><td>12</td></tr><tr><td>Widget</td><td>3.50</td></tr>") ;
    String log2 = Write.file(dir, "log2.txt", "(name price)\n---\n(\"Widget\" \"3.50\")\n(\"Gadget\" NIL)\n(NIL \"7\")\n").getPath() ;
    out = Out.of(() -> com.eldatra.learning.automaticmarkup.test.Test.main(
        new String[] {dir + "/rows", "name,price", log2})) ;
    assertTrue(out, out.startsWith("Starting up\n[Widget, Gadget]\n[3.50, 7]\n")) ;
    assertTrue(out, out.contains("Type: group    Name: root\n    Type: list    Name: list\n        Type: group    Name: row\n"
                                 + "            Type: item    Name: name\n")) ;
    assertTrue(out, out.contains("Type: item    Name: price") && out.contains("Test extract:  3 . 50 {")) ;
    assertTrue(out, out.endsWith("DONE\n")) ;
  }

}
