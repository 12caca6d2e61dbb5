/*
 * Tests rulesearch.Api on the shared markup under src/test/resources/laststretch and on markup
 * built in a temporary folder. Api.main prints the learnable nodes, runPath learns one node's
 * begin/end rule, and buildEct and buildExtractionNode learn whole rule trees. Each tree is
 * checked by extracting from a page or by parsing its rule strings. runAgentTest scores learned
 * rules against idt.xml per wrapper folder. Every learning call takes a tokenization context from
 * ctx, an EctMarkup whose computeMarkups has already run, and a template from Api.buildTemplate.
 */
package com.eldatra.learning.laststretch.rulesearch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Pair;
import com.eldatra.learning.core.common.Write;
import com.eldatra.learning.stalker.ect.EctPath;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.learning.stalker.markup.MarkupTreeNode;
import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.agent.ExtractionNode;
import com.eldatra.wrap.agent.NonLeafNode;
import com.eldatra.wrap.document.main.Document;
import com.eldatra.wrap.extract.ExtractionContext;
import com.eldatra.wrap.extract.core.EctNode;
import com.eldatra.wrap.extract.core.ExtractionAlgorithm;
import com.eldatra.wrap.extract.core.PositionMatcher;
import com.eldatra.wrap.extract.core.Range;
import com.eldatra.wrap.extract.parser.ExtractionParser;
import com.eldatra.wrap.markup.WrapperMarkup;

/**
*  rulesearch.Api: the node listing, learning one node's rule, rule trees and scoring, on
*  src/test/resources/laststretch: markup.xml (a list of names and a price on two pages)
*  and the agent folder shop/ whose wrapper w1 holds the same markup, its pages and idt.xml
*/
public class ApiTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder() ;

  private static final String R = "src/test/resources/laststretch" ;

  private static final String W1 = R + "/shop/Wrappers/w1" ;

  /**
   * Each call builds a new context and registers "$" on its tokenizer as the end-of-parent
   * position matcher.
   */
  private static TokenizationContext ctx() {
    TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker") ;
    ctx.getTokenizer().registerMatcher("$", PositionMatcher.getEndOfParentInstance()) ;
    return ctx ;
  }

  private static WrapperMarkup markup() {
    // Takes the parsed document's first child, the WrapperMarkup element, since fromXmlNode reads
    // that element.
    return WrapperMarkup.fromXmlNode(Nodes.parse(new File(R + "/markup.xml")).getFirstChild()) ;
  }

  private static EctMarkup ectMarkup(WrapperMarkup wm) {
    EctMarkup em = wm.getStalkerMarkup() ;
    // Every test runs this before handing the markup to Api or reading its paths.
    em.computeMarkups() ;
    return em ;
  }

  @Test
  public void showNodesListsTheLearnableNodes() throws Exception {
    // Nodes are numbered from 0, deepest path first: the list's field, then the list item, then
    // the list, then the top-level price.
    assertEquals("0. /items[]/name\n1. /items[]\n2. /items\n3. /price\n",
        Out.of(() -> Api.main(new String[] {R + "/markup.xml"}))) ;
    // A WrapperMarkup with no SamplePage elements has no nodes to list.
    File empty = Write.file(tmp.getRoot(), "empty.xml", "<Fetch:WrapperMarkup xmlns:Fetch=\"http://www.wrapper.example\" sampleDirectory=\"s\"/>") ;
    assertEquals("No nodes.\n", Out.of(() -> Api.main(new String[] {empty.getPath()}))) ;
  }

  @Test
  public void runPathLearnsOneNodesRule() throws Exception {
    WrapperMarkup wm = markup() ;
    EctMarkup em = ectMarkup(wm) ;
    TokenizationContext ctx = ctx() ;
    String[] paths = {"/price", "/items[]"} ;
    for (int i = 0; i < paths.length; i++) {
      BeginEndRule rule = Api.runPath(ctx, "k", em, Api.buildTemplate(wm, ctx), new EctPath(paths[i]), true) ;
      // A complete rule with no one-sample disjunct is expected for both a leaf and a list item.
      assertTrue(paths[i], rule.isComplete() && !rule.hasOneSampleDisjuncts()) ;
      assertTrue(rule.getRuleText(ctx.getTokenizer()).startsWith("begin [\n")) ;
    }
  }

  @Test
  public void runPathLearnsAPageTheTemplateDoesNotFit() throws Exception {
    // The template is built from folder t, which only holds the "<b>Price:</b>" layout, while the
    // marked samples go into the root.
    File t = new File(tmp.getRoot(), "t") ;
    Write.file(t, "a.html", "<html><b>Price:</b> 10 USD</html>") ;
    Write.file(t, "b.html", "<html><b>Price:</b> 250 USD</html>") ;
    TokenizationContext ctx = ctx() ;
    // pages go in hash order, so in one of the two runs the page the template does not fit comes second
    String[] pages = {"<html><b>Price:</b> 7 USD</html>", "<p>Price: 9</p>"} ;
    for (int i = 0; i < 2; i++) {
      WrapperMarkup wm = new WrapperMarkup(tmp.getRoot().getPath()) ;
      for (int j = 0; j < 2; j++) {
        // With i = 0, p0 gets the bold page and p1 the paragraph page; with i = 1 they swap, so
        // each order gets learned.
        String page = pages[(i + j) % 2] ;
        // indexOf returns -1 for the digit that is absent, so max picks the present one: 20 for
        // "7" on the bold page and 10 for "9" on "<p>Price: 9</p>".
        int at = Math.max(page.indexOf('7'), page.indexOf('9')) ;
        // The same file names are rewritten in the second run, and the new WrapperMarkup reads the
        // rewritten pages.
        Write.file(tmp.getRoot(), "p" + j + ".html", page) ;
        wm.addUserMarkup("p" + j + ".html", "/price", at, at, null) ;
      }
      BeginEndRule rule = Api.runPath(ctx, "k", ectMarkup(wm), Api.buildTemplate(new WrapperMarkup(t.getPath()), ctx), new EctPath("/price"), true) ;
      assertTrue(rule.isComplete()) ;
    }
  }

  @Test
  public void aRuleOfNoLandmarksLeadsWithItsDirectionsTemplate() throws Exception {
    TokenizationContext ctx = ctx() ;
    Landmark right = new Landmark(new ForwardModel(), ctx.tokenize("<b>x</b>"), 2, 3, ctx) ;
    // A backward-model rule with no landmarks of its own prints as "forward(</b>)" when given the
    // right landmark.
    assertEquals("forward(</b>)", new com.eldatra.learning.laststretch.rulesearch.Rule(new BackwardModel()).toString(ctx.getTokenizer(), null, right)) ;
  }

  @Test
  public void equalPathsIdsAndSearchStatesHashAlike() throws Exception {
    TokenizationContext ctx = ctx() ;
    DocumentTask dt = new DocumentTask(ctx.tokenize("<b>x</b>"), new com.eldatra.learning.core.common.Range(-1, 3), 1) ;
    MarkupTreeNode node = new MarkupTreeNode(null) ;
    DirectionModel fwd = new ForwardModel() ;
    // Each pair holds two separately built but equal objects; a HashSet of size 1 proves that
    // equals and hashCode agree.
    Object[][] pairs = {{new EctPath("/items[]/name"), new EctPath("/items[]/name")}, {node.getMarkupId(), node.getMarkupId()},
        {new DocumentState(fwd, dt, 0, 1, ctx), new DocumentState(fwd, dt, 0, 1, ctx)}} ;
    for (int i = 0; i < pairs.length; i++)
      assertEquals(pairs[i][0].toString(), 1, new HashSet(Arrays.asList(pairs[i])).size()) ;
  }

  @Test
  public void buildEctLearnsARuleTreeThatExtractsTheWrapper() throws Exception {
    WrapperMarkup wm = markup() ;
    EctMarkup em = ectMarkup(wm) ;
    TokenizationContext ctx = ctx() ;
    Pair p = Api.buildEct(ctx, "k", em, Api.buildTemplate(wm, ctx)) ;
    // The flag in first is FALSE on success, and second holds the root EctNode of the learned
    // tree.
    assertEquals(Boolean.FALSE, p.first) ;
    Document doc = Document.loadFromFile(W1 + "/samples/p2.html", false) ;
    // Extraction runs the learned tree over the token range of the whole page.
    String x = ExtractionAlgorithm.extractIdt(new ExtractionContext(doc), (EctNode) p.second,
        new Range(ctx.tokenize(doc.getContent())), doc.getContent()).toString() ;
    for (String s : new String[] {"\"Rice\"", "name /items[2]/name 6-6 \"Salt\"", "\"Oil\"", "price /price 13-13 \"12\""})
      assertTrue(x, x.contains(s)) ;
  }

  @Test
  public void buildExtractionNodeLearnsARuleTreeThatItsCallerReads() throws Exception {
    // Each row holds the page, then each item's name and quantity in turn, then the price last.
    String[][] pages = {{"<html><ul><li><b>Tea</b><i>2</i></li><li><b>Milk</b><i>1</i></li></ul><p>9</p></html>", "Tea", "2", "Milk", "1", "9"},
        {"<html><ul><li><b>Rice</b><i>5</i></li><li><b>Salt</b><i>3</i></li><li><b>Oil</b><i>4</i></li></ul><p>12</p></html>", "Rice", "5", "Salt", "3", "Oil", "4", "12"}} ;
    StringBuffer m = new StringBuffer("<Fetch:WrapperMarkup xmlns:Fetch=\"http://www.wrapper.example\" sampleDirectory=\"" + tmp.getRoot() + "\">") ;
    for (int i = 0; i < pages.length; i++) {
      String page = pages[i][0] ;
      Write.file(tmp.getRoot(), "p" + i + ".html", page) ;
      m.append("<Fetch:SamplePage name=\"p" + i + ".html\">") ;
      for (int j = 1; j < pages[i].length; j++) {
        // The id follows from j: for example, j = 3 gives (3 + 1) / 2 = 2 and an odd j, so
        // /items[2]/name; j = 4 gives /items[2]/qty; the last j is /price.
        String id = (j == pages[i].length - 1) ? "/price" : "/items[" + (j + 1) / 2 + "]/" + (j % 2 == 1 ? "name" : "qty") ;
        // indexOf takes the first occurrence, so each value must first appear where it is marked;
        // userEnd is inclusive, so "Milk" at 37 ends at 40.
        int at = page.indexOf(pages[i][j]) ;
        m.append("<Fetch:Markup id=\"" + id + "\" userBegin=\"" + at + "\" userEnd=\"" + (at + pages[i][j].length() - 1) + "\"/>") ;
      }
      m.append("</Fetch:SamplePage>") ;
    }
    WrapperMarkup wm = WrapperMarkup.fromXmlNode(Nodes.parse(Write.file(tmp.getRoot(), "markup.xml", m + "</Fetch:WrapperMarkup>")).getFirstChild()) ;
    TokenizationContext ctx = ctx() ;
    Pair p = Api.buildExtractionNode(ctx, "k", ectMarkup(wm), Api.buildTemplate(wm, ctx)) ;
    assertEquals(Boolean.FALSE, p.first) ;
    NonLeafNode root = (NonLeafNode) p.second ;
    // The root extraction node has type 6.
    assertEquals(6, root.getType()) ;
    List rules = new ArrayList() ;
    List types = new ArrayList() ;
    walk(root, rules, types) ;
    // walk goes in document order: the list (type 0), its name and qty leaves, then the price
    // leaf.
    assertEquals("[0, 2, 2, 2]", types.toString()) ;
    // the list's item and iteration rules, then each leaf's item rule
    assertEquals(5, rules.size()) ;
    for (int i = 0; i < rules.size(); i++) {
      assertNotNull(rules.get(i)) ;
      // Each collected rule string must parse without throwing.
      ExtractionParser.createRule((String) rules.get(i), ctx) ;
    }
  }

  /**
  *  Collects the node types below node in document order, and the item rule of each node and
  *  the iteration rule of each list
  */
  private static void walk(NonLeafNode node, List rules, List types) {
    // For a list, the iteration rule goes after its item rule and before the rules of its
    // children.
    for (Object o : node.getChildNodes()) {
      ExtractionNode child = (ExtractionNode) o ;
      types.add(child.getType()) ;
      rules.add(child.getItemRule()) ;
      if (child instanceof NonLeafNode) {
        rules.add(((NonLeafNode) child).getIterationRule()) ;
        walk((NonLeafNode) child, rules, types) ;
      }
    }
  }

  @Test
  public void runAgentTestScoresTheLearnedRulesAgainstIdt() throws Exception {
    List l = new ArrayList() ;
    // Scans the agent folder shop and appends one entry per wrapper, node and page to l.
    Api.runAgentTest(ctx(), new File(R + "/shop"), l) ;
    List lines = new ArrayList() ;
    for (Object e : l)
      lines.add(e.toString()) ;
    // Sorting makes the order independent of the order files are listed in.
    Collections.sort(lines) ;
    String k = "0\t" + W1 + "\t" ;
    // Each line is tab-separated: status 0, wrapper folder, node path, page, then true positives,
    // false positives and false negatives; p1 has two names and p2 has three.
    assertEquals("[" + k + "/items[]/name\tp1.html\tt+:2\tf+:0\tf-:0, " + k + "/items[]/name\tp2.html\tt+:3\tf+:0\tf-:0, "
        + k + "/price\tp1.html\tt+:1\tf+:0\tf-:0, " + k + "/price\tp2.html\tt+:1\tf+:0\tf-:0]", lines.toString()) ;
    // a wrapper without idt.xml is reported
    File w = new File(tmp.getRoot(), "Wrappers/w") ;
    // The wrapper has a samples folder and a copied cmarkup.xml but no idt.xml, which shows up as
    // status 6 with the folder path.
    new File(w, "samples").mkdirs() ;
    Files.copy(new File(W1, "cmarkup.xml").toPath(), new File(w, "cmarkup.xml").toPath()) ;
    l.clear() ;
    Api.runAgentTest(ctx(), tmp.getRoot(), l) ;
    assertEquals("[6\t" + w.getPath() + "]", l.toString()) ;
    // nor does a missing samples folder stop the scan
    new File(w, "samples").delete() ;
    l.clear() ;
    Api.runAgentTest(ctx(), tmp.getRoot(), l) ;
    assertEquals("[6\t" + w.getPath() + "]", l.toString()) ;
  }

}
