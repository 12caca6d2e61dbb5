/*
 * Builds an extraction tree by hand, runs ExtractionAlgorithm.extractIdt over a small page and
 * checks the extracted spans, a row's content and the printed tree. The tree has a non-extracting
 * root with a title leaf, a list whose rows each hold a name leaf, and a price leaf. The page has
 * no <b>, so the price rule finds nothing and the price yields no node.
 */
package com.eldatra.wrap.extract.core;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.core.common.Write;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.document.main.Document;
import com.eldatra.wrap.extract.ExtractedNode;
import com.eldatra.wrap.extract.ExtractedNodeVisitor;
import com.eldatra.wrap.extract.ExtractionContext;
import com.eldatra.wrap.extract.parser.ExtractionParser;

public class ExtractionAlgorithmTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker");

  /** "type path first-last" of every extracted node but the root, in visiting order. */
  private static List spans(ExtractedNode root) {
    // Each entry is "type path first-last"; the root, whose path is "/", is left out so only the
    // named nodes are listed.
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
    // 0 <html> 1 <h1> 2 Fruit 3 </h1> 4 <ul> 5 <li> 6 apple 7 </li> 8 <li> 9 pear 10 </li> 11 </ul> 12 </html>
    File page = Write.file(tmp.getRoot(), "p.html", "<html><h1>Fruit</h1>\n<ul><li>apple</li><li>pear</li></ul></html>");
    NonExtractingGroupEctNode root = new NonExtractingGroupEctNode();
    root.setName("root");
    LeafEctNode title = new LeafEctNode();
    title.setName("title");
    // Begin moves past <h1> onto token 2; end finds </h1> at 3 and jump(-1) steps back to 2,
    // giving title 2-2.
    title.setItemExtraction(ExtractionParser.createRule("begin [\n  forward(<h1>)\n] end [\n  forward(</h1>)jump(-1)\n]\n", ctx));
    ListEctNode items = new ListEctNode();
    items.setName("items");
    items.setItemExtraction(ExtractionParser.createRule("begin [ backward(<ul>)jump(1) forward(<li>) ] end [ backward(</li>) ]", ctx));
    // The iteration rule splits the list into rows, each from just after an <li> to just before
    // its </li>: rows 6-6 and 9-9.
    items.setIteration(ExtractionParser.createRule("begin [ forward(<li>) ] end [ forward(</li>)jump(-1) ]", ctx));
    LeafEctNode name = new LeafEctNode();
    name.setName("name");
    // With no end block, end defaults to the parent's end, so each name takes its whole row.
    name.setItemExtraction(ExtractionParser.createRule("begin [ jump(0) ]", ctx));
    items.getChildren().add(name);
    LeafEctNode price = new LeafEctNode();
    price.setName("price");
    price.setItemExtraction(ExtractionParser.createRule("begin [ forward(<b>) ] end [ forward(</b>)jump(-1) ]", ctx));
    root.getChildren().add(title);
    root.getChildren().add(items);
    root.getChildren().add(price);

    Document doc = Document.loadFromFile(page.getPath(), false);
    // The range covers the whole tokenized page, so the root spans 0-12.
    ExtractedNode x = ExtractionAlgorithm.extractIdt(new ExtractionContext(doc), root,
      new Range(ctx.tokenize(doc.getContent())), doc.getContent());
    // In this listing the leading number is getType: 1 for the leaves, 3 for the list and 2 for
    // its rows; no price entry appears.
    assertEquals("[1 /title 2-2, 3 /items 6-9, 2 /items[1] 6-6, 1 /items[1]/name 6-6, 2 /items[2] 9-9, "
      + "1 /items[2]/name 9-9]", spans(x).toString());
    // Root child 1 is the list, and its child 1 is the second row, the one holding "pear".
    ExtractedNode row = (ExtractedNode) ((ExtractedNode) x.getChildren().get(1)).getChildren().get(1);
    assertEquals("pear", ((ExtractedNode) row.getChildren().get(0)).getContent());
    // toString indents each level by two spaces and quotes a leaf's content.
    assertTrue(x.toString(), x.toString().startsWith(
      "root / 0-12\n  title /title 2-2 \"Fruit\"\n  items /items 6-9\n    items /items[1] 6-6\n"));
  }
}
