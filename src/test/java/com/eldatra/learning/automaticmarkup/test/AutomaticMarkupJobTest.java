/*
 * Runs the automatic-markup Test main on folders of pages, with field names and a log of example
 * values, and checks the console output. The numbers in braces after an extract are token
 * positions. For example, with twenty "<br>" tokens ahead of "<b>" at index 20, "Widget" sits at
 * 21. The later tests call AutomaticMarkup, CollapsedMarkupNode and Extract directly on hand-built
 * legacy trees.
 */
package com.eldatra.learning.automaticmarkup.test;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.automaticmarkup.AutomaticMarkup;
import com.eldatra.learning.automaticmarkup.CollapsedMarkupNode;
import com.eldatra.learning.automaticmarkup.Extract;
import com.eldatra.learning.automaticmarkup.OrdinaryMarkupNode;
import com.eldatra.learning.automaticmarkup.TokenizableDocument;
import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Write;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.classify.template.TemplateBuilder;
import com.eldatra.wrap.extract.ExtractedNode;

public class AutomaticMarkupJobTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder() ;

  @Test
  public void marksUpPagesFromExampleItemsAndLists() throws Exception {
    File dir = tmp.getRoot() ;
    Write.file(dir, "pages/a.html", "<b>Widget</b>") ;
    Write.file(dir, "pages/b.html", "<b>Gadget</b>") ;
    Write.file(dir, "pages/notes.txt", "<b>Other</b>") ;
    // Log format: the field names in parentheses, a dash line, then one parenthesised tuple of
    // quoted values per example.
    String log1 = Write.file(dir, "log1.txt", "(name)\n----\n(\"Widget\")\n(\"Gadget\")\n").getPath() ;
    String out = Out.of(() -> com.eldatra.learning.automaticmarkup.test.Test.main(
        new String[] {dir + "/pages", "name", log1})) ;
    // The example values are echoed once each on start-up.
    assertTrue(out, out.startsWith("Starting up\nWidget\nGadget\n")) ;
    assertTrue(out, out.contains("Legacy Tree after Markup:\nType: group    Name: null\n    Type: item    Name: null\n"
                                 + "        Legacy extracts:\n            [Widget]{0}\n            [Gadget]{0}\n")) ;
    // In "<b>Widget</b>", "<b>" is token 0, so the value is found at token 1.
    assertTrue(out, out.contains("Test extract:  Widget {1}") && out.contains("Test extract:  Gadget {1}")) ;
    // One tree is printed per html page, two in all.
    assertEquals(out, 2, out.split("Here is an OMU tree for the page: \\|Doc\\|Doc").length - 1) ;
    assertTrue(out, out.endsWith("DONE\n") && !out.contains("notes")) ;

    Write.file(dir, "rows/a.html", "<tr><td>Widget</td><td>3.50</td></tr><tr><td>Gadget</td><td>7</td></tr>") ;
    Write.file(dir, "rows/b.html", "<tr><td>Gizmo</td><td>12</td></tr><tr><td>Widget</td><td>3.50</td></tr>") ;
    // NIL stands for no value in that field, so a row may hold just a name or just a price.
    String log2 = Write.file(dir, "log2.txt", "(name price)\n---\n(\"Widget\" \"3.50\")\n(\"Gadget\" NIL)\n(NIL \"7\")\n").getPath() ;
    out = Out.of(() -> com.eldatra.learning.automaticmarkup.test.Test.main(
        new String[] {dir + "/rows", "name,price", log2})) ;
    // With two fields, the values are printed as one list per field.
    assertTrue(out, out.startsWith("Starting up\n[Widget, Gadget]\n[3.50, 7]\n")) ;
    assertTrue(out, out.contains("Type: group    Name: root\n    Type: list    Name: list\n        Type: group    Name: row\n"
                                 + "            Type: item    Name: name\n")) ;
    // "3.50" is split into the tokens 3, . and 50.
    assertTrue(out, out.contains("Type: item    Name: price") && out.contains("Test extract:  3 . 50 {")) ;
    assertTrue(out, out.endsWith("DONE\n")) ;
  }

  @Test
  public void findsValuesOnLinesOfTheirOwnAndByLearnedPatterns() throws Exception {
    File dir = tmp.getRoot() ;
    Write.file(dir, "lines/a.html", "<b>New\nWidget</b>") ;
    Write.file(dir, "lines/b.html", "<b>Gadget</b>") ;
    String log1 = Write.file(dir, "log1.txt", "(name)\n----\n(\"Widget\")\n(\"Gadget\")\n").getPath() ;
    String out = Out.of(() -> com.eldatra.learning.automaticmarkup.test.Test.main(
        new String[] {dir + "/lines", "name", log1})) ;
    // The newline separates nothing from the token count: "<b>" is 0, "New" is 1 and "Widget" is
    // 2.
    assertTrue(out, out.contains("Test extract:  Widget {2}")) ;

    // one example: the page's other capitalized word is found by the learned patterns
    Write.file(dir, "one/a.html", "<br>".repeat(20) + "<b>Widget</b>") ;
    Write.file(dir, "one/b.html", "<br>".repeat(20) + "<b>Gadget</b>") ;
    String log2 = Write.file(dir, "log2.txt", "(name)\n----\n(\"Widget\")\n").getPath() ;
    out = Out.of(() -> com.eldatra.learning.automaticmarkup.test.Test.main(
        new String[] {dir + "/one", "name", log2})) ;
    // Learning from Widget alone still finds Gadget at the same position 21 on the other page.
    assertTrue(out, out.contains("Test extract:  Widget {21}") && out.contains("Test extract:  Gadget {21}")) ;

    // the learned pattern "$" NUMBER finds a price no example holds
    Write.file(dir, "cash/a.html", "<p><b>Widget</b> <i>$3</i></p>") ;
    Write.file(dir, "cash/b.html", "<p><b>Gadget</b> <i>$7</i></p>") ;
    Write.file(dir, "cash/c.html", "<p><b>Gizmo</b> <i>$5</i></p>") ;
    String log3 = Write.file(dir, "log3.txt", "(price)\n----\n(\"$3\")\n(\"$7\")\n").getPath() ;
    out = Out.of(() -> com.eldatra.learning.automaticmarkup.test.Test.main(
        new String[] {dir + "/cash", "price", log3})) ;
    // In "<p><b>Gizmo</b> <i>$5", the space is not a token, so "$" is token 5. That price appears
    // in no example.
    assertTrue(out, out.contains("Test extract:  $ 5 {5}")) ;
  }

  private static final String TEXT = "Widget Gadget" ;

  private static final TokenizationContext BASIC = TokenizationContext.newInstance("Basic", "Basic") ;

  /**
   * Every node covers the single token given, as both its start and its end, over the same
   * two-word text.
   */
  private static ExtractedNode node(int type, String name, int token, ExtractedNode... children) {
    ExtractedNode n = new ExtractedNode(type, name, null, token, token, BASIC.tokenize(TEXT), TEXT) ;
    n.getChildren().addAll(Arrays.asList(children)) ;
    return n ;
  }

  @Test
  public void collapsesAndInducesLegacyMarkup() throws Exception {
    // the first row's inner list is empty, the second row's has two rows
    AutomaticMarkup amu = new AutomaticMarkup() ;
    ExtractedNode parts = node(3, "parts", 0, node(2, "part", 0, node(1, "p", 0)), node(2, "part", 0, node(1, "p", 1))) ;
    // The first row's parts node has no children; the second row's is the two-part list built
    // above.
    amu.addLegacyMarkUp(node(2, "root", 0, node(3, "rows", 0, node(2, "row", 0, node(3, "parts", 0)), node(2, "row", 0, parts))), BASIC) ;
    CollapsedMarkupNode item = (CollapsedMarkupNode) amu.getLegacyMarkupTree().collectItemNodes().get(0) ;
    // The item nodes collapse into one, holding both words: p at token 0 is Widget and p at token
    // 1 is Gadget.
    assertEquals("[[Widget]{0}, [Gadget]{0}]", item.itemLegacyExtracts.toString()) ;

    // a node of no known type is taken as a group
    amu = new AutomaticMarkup() ;
    // box has type 0, which the test uses as the unknown type.
    amu.addLegacyMarkUp(node(2, "root", 0, node(0, "box", 0, node(1, "p", 0))), BASIC) ;
    amu.addTestPage(new TokenizableDocument("<b>Widget</b>", "Doc0")) ;
    amu.automaticallyMarkupTestPages(BASIC) ;
    OrdinaryMarkupNode tree = (OrdinaryMarkupNode) amu.getTestMarkupTrees().get(0) ;
    assertEquals("Widget {1}", ((OrdinaryMarkupNode) tree.collectItemNodes().get(0)).itemExtract.toString()) ;

    // an end-of-row marker ends a row, not the list
    CollapsedMarkupNode list = new CollapsedMarkupNode("list"), row = new CollapsedMarkupNode("group") ;
    item = new CollapsedMarkupNode("item") ;
    // Parent links are set by hand in both directions alongside the children lists.
    list.children.add(row) ;
    row.parent = list ;
    row.children.add(item) ;
    item.parent = row ;
    Extract a = new Extract("Widget", BASIC), b = new Extract("Gadget", BASIC) ;
    a.itemNode = item ;
    b.itemNode = item ;
    List extracts = new ArrayList(Arrays.asList(a, Extract.END_OF_ROW, b)) ;
    // Splitting at END_OF_ROW gives two rows under the one list.
    assertEquals(2, list.induceListNodeSubtree(extracts).children.size()) ;
  }

  @Test
  public void exactMatchesTokenizePagesWithTheGivenContext() throws Exception {
    // the last extract made from a string used another context
    new Extract("x", TokenizationContext.newInstance("Stalker", "Stalker")) ;
    // The legacy extract is built from already-tokenized text, so no context is taken from the
    // earlier string-built extract.
    List legacy = new ArrayList(Arrays.asList(new Extract(BASIC.tokenize("W1")))) ;
    TokenizableDocument page = new TokenizableDocument("<b>W1</b>", "Doc0") ;
    // The template is built from the one tokenized page, and W1 is found at token 1.
    assertEquals("[W1 {1}]", String.valueOf(Extract.generateTestExtracts(legacy, Arrays.asList(page),
        new TemplateBuilder(Arrays.asList(BASIC.tokenize("<b>W1</b>"))).buildTemplate(), BASIC))) ;
  }

}
