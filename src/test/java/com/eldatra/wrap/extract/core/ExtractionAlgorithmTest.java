package com.eldatra.wrap.extract.core;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.core.common.Pair;
import com.eldatra.learning.laststretch.rulesearch.Api;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.learning.stalker.markup.MarkupTreeNode;
import com.eldatra.learning.stalker.markup.PageMarkup;
import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.document.main.Document;
import com.eldatra.wrap.extract.ExtractedNode;
import com.eldatra.wrap.extract.ExtractedNodeVisitor;
import com.eldatra.wrap.extract.ExtractionContext;
import com.eldatra.wrap.extract.parser.ExtractionParser;
import com.eldatra.wrap.markup.WrapperMarkup;

public class ExtractionAlgorithmTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker");

  /** "type path first-last" of every extracted node but the root, in visiting order. */
  private static List spans(ExtractedNode root) {
    final List l = new ArrayList();
    root.visitSelfAndDescendents(new ExtractedNodeVisitor() {
      public void visit(ExtractedNode n) {
        if (!n.getIdtPath().toString().equals("/"))
          l.add(n.getType() + " " + n.getIdtPath() + " " + n.getFirstTokenPosition() + "-" + n.getLastTokenPosition());
      }
    });
    return l;
  }

  @Test
  public void extractsAnItemAListsRowsAndSkipsAMissingItem() throws Exception {
    File page = tmp.newFile("p.html");
    FileWriter w = new FileWriter(page);
    // 0 <html> 1 <h1> 2 Fruit 3 </h1> 4 <ul> 5 <li> 6 apple 7 </li> 8 <li> 9 pear 10 </li> 11 </ul> 12 </html>
    w.write("<html><h1>Fruit</h1>\n<ul><li>apple</li><li>pear</li></ul></html>");
    w.close();
    NonExtractingGroupEctNode root = new NonExtractingGroupEctNode();
    root.setName("root");
    LeafEctNode title = new LeafEctNode();
    title.setName("title");
    title.setItemExtraction(ExtractionParser.createRule("begin [\n  forward(<h1>)\n] end [\n  forward(</h1>)jump(-1)\n]\n", ctx));
    ListEctNode items = new ListEctNode();
    items.setName("items");
    items.setItemExtraction(ExtractionParser.createRule("begin [ backward(<ul>)jump(1) forward(<li>) ] end [ backward(</li>) ]", ctx));
    items.setIteration(ExtractionParser.createRule("begin [ forward(<li>) ] end [ forward(</li>)jump(-1) ]", ctx));
    LeafEctNode name = new LeafEctNode();
    name.setName("name");
    name.setItemExtraction(ExtractionParser.createRule("begin [ jump(0) ]", ctx));
    items.getChildren().add(name);
    LeafEctNode price = new LeafEctNode();
    price.setName("price");
    price.setItemExtraction(ExtractionParser.createRule("begin [ forward(<b>) ] end [ forward(</b>)jump(-1) ]", ctx));
    root.getChildren().add(title);
    root.getChildren().add(items);
    root.getChildren().add(price);

    Document doc = Document.loadFromFile(page.getPath(), false);
    ExtractedNode x = ExtractionAlgorithm.extractIdt(new ExtractionContext(doc), root,
      new Range(ctx.tokenize(doc.getContent())), doc.getContent());
    assertEquals("[1 /title 2-2, 3 /items 6-9, 2 /items[1] 6-6, 1 /items[1]/name 6-6, 2 /items[2] 9-9, "
      + "1 /items[2]/name 9-9]", spans(x).toString());
    ExtractedNode row = (ExtractedNode) ((ExtractedNode) x.getChildren().get(1)).getChildren().get(1);
    assertEquals("pear", ((ExtractedNode) row.getChildren().get(0)).getContent());
    assertTrue(x.toString(), x.toString().startsWith(
      "root / 0-12\n  title /title 2-2 \"Fruit\"\n  items /items 6-9\n    items /items[1] 6-6\n"));
  }

  @Test
  public void learnedRulesExtractWhatWasMarkedUp() throws Exception {
    String[] pages = {"<html><h1>Fruit</h1><ul><li><b>apple</b> 3</li><li><b>pear</b> 5</li></ul><p>Total: 8</p></html>",
      "<html><h1>Veg</h1><ul><li><b>kale</b> 2</li><li><b>leek</b> 4</li><li><b>corn</b> 1</li></ul><p>Total: 7</p></html>",
      "<html><h1>None</h1><ul></ul><p>Nothing</p></html>"};
    String[][] marks = {{"/title", "Fruit", "/items[1]/name", "apple", "/items[1]/qty", "3", "/items[2]/name", "pear",
      "/items[2]/qty", "5", "/total", "8"}, {"/title", "Veg", "/items[1]/name", "kale", "/items[1]/qty", "2",
      "/items[2]/name", "leek", "/items[2]/qty", "4", "/items[3]/name", "corn", "/items[3]/qty", "1", "/total", "7"},
      {"/title", "None"}};
    File dir = tmp.newFolder("samples");
    StringBuffer xml = new StringBuffer("<Fetch:WrapperMarkup xmlns:Fetch=\"http://www.wrapper.example\" sampleDirectory=\""
      + dir.getPath() + "\">");
    for (int i = 0; i < pages.length; i++) {
      FileWriter w = new FileWriter(new File(dir, "p" + i + ".html"));
      w.write(pages[i]);
      w.close();
      xml.append("<Fetch:SamplePage name=\"p" + i + ".html\">");
      for (int j = 0, from = 0; j < marks[i].length; j += 2) {
        int b = pages[i].indexOf(marks[i][j + 1], from);
        from = b + marks[i][j + 1].length();
        xml.append("<Fetch:Markup id=\"" + marks[i][j] + "\" userBegin=\"" + b + "\" userEnd=\"" + (from - 1) + "\"/>");
      }
      xml.append("</Fetch:SamplePage>");
    }
    File f = tmp.newFile("cmarkup.xml");
    FileWriter w = new FileWriter(f);
    w.write(xml.append("</Fetch:WrapperMarkup>").toString());
    w.close();
    WrapperMarkup wm = WrapperMarkup.fromXmlNode(Nodes.parse(f).getFirstChild());
    EctMarkup em = wm.getStalkerMarkup();
    em.computeMarkups();
    ctx.getTokenizer().registerMatcher("$", PositionMatcher.getEndOfParentInstance());
    Pair p = Api.buildEct(ctx, "w", em, Api.buildTemplate(wm, ctx));
    assertEquals(Boolean.FALSE, p.first);
    for (Iterator it = em.getPageMarkups().iterator(); it.hasNext();) {
      PageMarkup pm = (PageMarkup) it.next();
      List nodes = new ArrayList();
      pm.listNodes(null, nodes);
      TreeSet truth = new TreeSet();
      for (Iterator i2 = nodes.iterator(); i2.hasNext();) {
        MarkupTreeNode n = (MarkupTreeNode) i2.next();
        if (!n.getIdtPath().toString().equals("/"))
          truth.add(n.getIdtPath().getDdtPath() + " " + n.getComputedMarkup().begin + "-" + n.getComputedMarkup().end);
      }
      ExtractedNode x = ExtractionAlgorithm.extractIdt(null, (EctNode) p.second, new Range(pm.getTokens()), pm.getContents());
      TreeSet found = new TreeSet();
      for (Iterator i2 = spans(x).iterator(); i2.hasNext();) {
        String[] s = ((String) i2.next()).split(" ");
        found.add(new com.eldatra.wrap.idt.IdtPath(s[1]).getDdtPath() + " " + s[2]);
      }
      assertEquals(truth, found);
    }
  }
}
