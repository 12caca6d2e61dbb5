/*
 * Runs the template jobs and checks what they print and write. RecursiveTemplate and the GuiFiles
 * helper run in their own JVM inside a temporary folder, because the job writes out.csv and
 * out2.csv to its working folder. The Gui test builds a Gui without its constructor and gives it a
 * style table. It then checks the character bands that setStyles derives from a template and the
 * colours that displayDoc applies. SimpleListTemplate runs in-process and its printed slices are
 * compared whole.
 */
package com.eldatra.learning.agent.template;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.common.util.javax.Files;
import com.eldatra.learning.core.common.Jvm;
import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Write;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.learning.document.ElsyDoc;
import com.eldatra.tokenization.impl.TokenizationContext;

public class TemplateJobsTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder() ;

  /**
   * The statistics printed for one file against the template of the other files; the numbers match
   * the 2 and 5 that lead each CSV row checked below.
   */
  private static final String BLOCK = " Total Stripes: 2\n Total stripe tokens: 5 visible: 0%\n Total slot tokens: 1 visible: 100%\n"
    + " Total mixed slot tokens: 0\n Total Slots: 3\n Mixed:  0\n Visible: 3\n Hidden: 0\n" ;

  @Test
  public void recursiveTemplateWritesStatistics() throws Exception {
    File dir = m_tmp.getRoot() ;
    String[] names = {RecursiveTemplate.class.getName(), "f1.html", "f2.html", "f3.html", "f4.html", "f5.html"} ;
    // The five pages differ only in the italic letter: i runs 1..5, so charAt(i - 1) gives A for
    // f1.html through E for f5.html.
    for (int i = 1; i <= 5; i++) Write.file(dir, names[i], "<b>Name</b><i>" + "ABCDE".charAt(i - 1) + "</i>") ;
    String out = Jvm.run(dir, RecursiveTemplate.class.getName(), "-all") ;
    assertTrue(out, out.contains("\n0 f")) ;
    // split with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly the
    // number of BLOCK occurrences, here 20. BLOCK holds no regex metacharacters, so it can serve
    // as the pattern.
    assertEquals(out, 20, out.split(BLOCK, -1).length - 1) ;
    // With -all in the folder the viewer's file list is the five html files, printed
    // space-separated in name order.
    assertEquals("f1.html f2.html f3.html f4.html f5.html ", Jvm.run(dir, GuiFiles.class.getName(), "-all")) ;
    out = Jvm.run(dir, names) ;
    assertTrue(out, out.contains("Template constructed from: f1.html f2.html f3.html f4.html f5.html \n\n0 f1.html \n" + BLOCK)) ;
    // The CSV rows end in CRLF; five file rows plus a header give six.
    String[] rows = Files.contentsAsString(new File(dir, "out2.csv")).split("\r\n") ;
    assertEquals(6, rows.length) ;
    // Each file takes seven cells, so f1.html is followed by six empty cells before f2.html.
    assertTrue(rows[0], rows[0].startsWith("\"f1.html\",\"\",\"\",\"\",\"\",\"\",\"\",\"f2.html\"")) ;
    // The last row carries the same seven values once for each of the five files.
    assertEquals(rows[5], 5, rows[5].split("\"2\",\"5\",\"3\",\"0\",\"0\",\"3\",\"0\"", -1).length - 1) ;
    // out.csv holds just the quoted file names, one per CRLF-ended row.
    assertEquals("\"f1.html\"\r\n\"f2.html\"\r\n\"f3.html\"\r\n\"f4.html\"\r\n\"f5.html\"\r\n", Files.contentsAsString(new File(dir, "out.csv"))) ;
  }

  /**
  *  The files that the viewer opens, in name order
  */
  public static class GuiFiles {
    /**
     * Prints the names that Gui.processArgs resolves from the arguments, so the test can run it in
     * the child JVM's folder.
     */
    public static void main(String[] args) {
      File[] files = Gui.processArgs(args) ;
      // The names are sorted so the printed line does not depend on the order processArgs returns
      // them in.
      java.util.Arrays.sort(files) ;
      for (int i = 0; i < files.length; i++) System.out.print(files[i].getName() + " ") ;
    }
  }

  /**
  *  What Execute does: template of the selected files, then the first file coloured
  */
  @Test
  public void guiColoursStripesOfTheFirstFile() throws Exception {
    // sun.misc.Unsafe is reached by reflection so the test compiles without naming it as a type.
    // Its allocateInstance creates a Gui without running any constructor, so no window is built.
    Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe") ;
    f.setAccessible(true) ;
    Object unsafe = f.get(null) ;
    Gui gui = (Gui) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Gui.class) ;
    DefaultStyledDocument doc = new DefaultStyledDocument() ;
    // Index 2 of the style table gets a cyan background, and index 1 gets a style with no
    // background set.
    Style cyan = doc.addStyle("Gray", null) ;
    StyleConstants.setBackground(cyan, new Color(128, 255, 255)) ;
    // setStyles' style numbers index this array; slot 0 is never styled.
    gui.m_backgrounds = new Style[] {null, doc.addStyle("lightGray", null), cyan} ;
    TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker") ;
    List docs = new ArrayList() ;
    docs.add(new DefaultElsyDoc(Write.file(m_tmp.getRoot(), "a.html", "<h1>Shop</h1><p>Apple</p><b>3</b>"), ctx)) ;
    docs.add(new DefaultElsyDoc(Write.file(m_tmp.getRoot(), "b.html", "<h1>Shop</h1><p>Pear</p><b>3</b>"), ctx)) ;
    docs.add(new DefaultElsyDoc(Write.file(m_tmp.getRoot(), "c.html", "<h1>Shop</h1><p>Plum</p><b>4</b>"), ctx)) ;
    ElsyDoc first = (ElsyDoc) docs.get(0) ;
    // Template of a.html and b.html, mapped onto a.html. Each band is start, end and style number.
    Gui.Bands bands = gui.setStyles(RecursiveTemplate.build(docs.subList(0, 2)), first, gui.new Bands()) ;
    // In a.html, 0..16 is "<h1>Shop</h1><p>" and 21..33 is "</p><b>3</b>". Everything but "Apple"
    // (16..21) is shared with b.html, so both ranges are stripes with style 2.
    assertEquals("0 16 2\n21 33 2\n", bands.stringify()) ;
    // displayDoc writes a key header first, then the document text with the band styles applied.
    gui.displayDoc(doc, first, bands) ;
    String text = doc.getText(0, doc.getLength()) ;
    int at = text.indexOf("<h1>Shop") ;
    assertTrue(text, text.startsWith("***********************\nKEY:\nStripe\n") && text.endsWith("\n\n<h1>Shop</h1><p>Apple</p><b>3</b>")) ;
    // The first shared character takes the cyan background of style 2.
    assertEquals(cyan.getAttribute(StyleConstants.Background), doc.getCharacterElement(at).getAttributes().getAttribute(StyleConstants.Background)) ;
    // at + 16 is the "A" of Apple, a slot, so it has no background.
    assertNull(doc.getCharacterElement(at + 16).getAttributes().getAttribute(StyleConstants.Background)) ;
    // one file alone gives no stripes; what were stripes in the run before become style 1
    assertEquals("0 16 1\n21 33 1\n", gui.setStyles(RecursiveTemplate.build(docs.subList(0, 1)), first, bands).stringify()) ;
    // a second Execute on all three files: the ranges stay in text order, so the page shows once
    bands = gui.setStyles(RecursiveTemplate.build(docs), first, bands) ;
    // c.html has "4" where a.html has "3", so 28..29 drops to style 1 and the stripe 21..33 splits
    // around it into 21..28 and 29..33.
    assertEquals("0 16 2\n21 28 2\n28 29 1\n29 33 2\n", bands.stringify()) ;
    gui.displayDoc(doc, first, bands) ;
    text = doc.getText(0, doc.getLength()) ;
    // Only the end is checked, so the page text still appears last after the second display.
    assertTrue(text, text.endsWith("\n\n<h1>Shop</h1><p>Apple</p><b>3</b>")) ;
  }

  @Test
  public void simpleListTemplateSlicesHeaderRowsAndFooter() throws Exception {
    // a.html has three list items and b.html two, so the slices differ in row count.
    final String a = Write.file(m_tmp.getRoot(), "a.html", "<html><ul><li>a</li><li>b</li><li>c</li></ul></html>").getPath() ;
    final String b = Write.file(m_tmp.getRoot(), "b.html", "<html><ul><li>x</li><li>y</li></ul></html>").getPath() ;
    // Each file path is followed by its numbers, and a "," closes that file's group.
    String out = Out.of(() -> SimpleListTemplate.main(new String[] {a, "2", "5", "8", "11", ",", b, "2", "5", "8", ","})) ;
    // Lines are tagged h, l and f with their indexes; of all the items, only b.html's x and y show
    // text.
    assertEquals("h.0. \nl.0.0. \nl.0.1. x\nl.1.0. \nl.1.1. y\nf.0. \nf.1. \n\n", out) ;
  }

}
