/*
 * Runs the agent test mains and the suffix tree and LCS view classes they rely on, checking
 * printed text, out.csv and the tree the suffix tree GUI shows. TestLCSTemplate runs in its own
 * JVM in a temporary folder because it writes out.csv to its working folder. The other mains are
 * captured in-process with Out.of.
 */
package com.eldatra.learning.agent.test;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.common.util.javax.Files;
import com.eldatra.learning.core.common.Jvm;
import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.SubList;
import com.eldatra.learning.core.common.Util;
import com.eldatra.learning.core.common.Write;
import com.eldatra.learning.core.stdalgo.longestcommonsequence.ListWrapper;
import com.eldatra.learning.core.stdalgo.suffixtree.SuffixTree;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.tokenization.impl.TokenizationContext;

public class AgentTestJobsTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder() ;

  @Test
  public void testTemplatePrintsCoverageAndStripes() throws Exception {
    String out = Out.of(() -> TestTemplate.main(new String[] {"ab1cd", "ab22cd"})) ;
    // With one token per character, ab1cd has 5 tokens and ab22cd has 6, 11 in all. The stripes "a
    // b" and "c d" cover 4 tokens in each, and 8 / 11 = 0.7272727272727273.
    assertEquals("0.7272727272727273\n0. [*a b*]->[*b*]\n1. [*c d*]->[*d*]\n\n", out) ;
  }

  @Test
  public void testLCSTemplateWritesSlotsToOutCsv() throws Exception {
    File dir = m_tmp.getRoot() ;
    Write.file(dir, "a.html", "<b>Price</b><i>10</i>") ;
    Write.file(dir, "b.html", "<b>Price</b><u>250</u>") ;
    // Each file is announced, the shared stripe "<b> Price </b>" is printed, and the slots are
    // extracted per file.
    String out = Jvm.run(dir, TestLCSTemplate.class.getName(), "a.html", "b.html") ;
    assertTrue(out, out.startsWith("Adding: a.html\nAdding: b.html\n[ <b> Price </b>]\nExtracting: a.html\n0. <i>10</i>\n")) ;
    // Each CSV row is the file name followed by the text of its one slot.
    assertEquals("\"a.html\",\"10\"\r\n\"b.html\",\"250\"\r\n", Files.contentsAsString(new File(dir, "out.csv"))) ;
    // "-Dhtml" comes before the class name, so it sets a JVM system property rather than a program
    // argument.
    Jvm.run(dir, "-Dhtml", TestLCSTemplate.class.getName(), "a.html", "b.html") ;
    // With that property set, the slot keeps its tag tokens, written with '[' where the page has
    // '<'.
    assertEquals("\"a.html\",\"[i> 10 [/i>\"\r\n\"b.html\",\"[u> 250 [/u>\"\r\n", Files.contentsAsString(new File(dir, "out.csv"))) ;
  }

  @Test
  public void testLCSFoldsAndCountsTheCommonTokens() throws Exception {
    final String a = Write.file(m_tmp.getRoot(), "a.txt", "red,green,blue").getPath() ;
    final String b = Write.file(m_tmp.getRoot(), "b.txt", "red,blue").getPath() ;
    // every 2nd token: red green blue and red blue
    assertEquals("LCS=2\n", Out.of(() -> TestLCS.main(new String[] {"2", a, b}))) ;
  }

  @Test
  public void lcsViewReadBackwardsGivesBackwardSubLists() {
    // The arguments 5 and 0 make the view read the list backwards, from e down to a.
    ListWrapper w = new ListWrapper(Arrays.asList(new String[] {"a", "b", "c", "d", "e"}), 5, 0) ;
    SubList head = w.subList(0, 2) ;
    SubList tail = w.subList(3, 5) ;
    // subList(0, 2) of the reversed view yields e d, and subList(3, 5) yields b a.
    assertEquals("e d b a", head.get(0) + " " + head.get(1) + " " + tail.get(0) + " " + tail.get(1)) ;
  }

  @Test
  public void suffixTreeCopyAndTheGapsBetweenSharedSequences() {
    // One token per character, so "abc" starts at positions 1, 4 and 7.
    SuffixTree t = new SuffixTree(Util.tokenizeWithRegex("xabcabcabcy")) ;
    // The search runs on a copy made by the copy constructor.
    assertEquals("[1, 4, 7]", new SuffixTree(t).longestRepeatingSequence(1, 5).second.toString()) ;
    t = new SuffixTree(Util.tokenizeWithRegex("ab1cd")) ;
    t.merge(Util.tokenizeWithRegex("ab22cd")) ;
    // the gaps before a b, between the shared runs and after c d: [], [1], []
    assertEquals(2, new HashSet(t.revLongestCommonPrefixSequences(Util.tokenizeWithRegex("ab1cd"))).size()) ;
  }

  @Test
  public void suffixTreeGuiShowsSharedSequences() throws Exception {
    TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker") ;
    // The tree starts from a.html's tokens in the Stalker context, then a copy of it takes in
    // b.html's tokens.
    SuffixTree t = new SuffixTree(new DefaultElsyDoc(Write.file(m_tmp.getRoot(), "a.html", "<b>Price</b><i>10</i>"), ctx).toList()) ;
    t = new SuffixTree(t) ;
    // b.html is read as text and tokenized with the same context, so its newline does not break
    // the shared "<b> Price </b> <i>" run.
    t.merge(ctx.tokenize(SuffixTreeGui.readIntoString(Write.file(m_tmp.getRoot(), "b.html", "<b>Price</b>\n<i>250</i>").getPath())).toList()) ;
    JTree tree = new JTree() ;
    // updateTree is a private static method, so it is called by reflection with a null target.
    Method m = SuffixTreeGui.class.getDeclaredMethod("updateTree", JTree.class, SuffixTree.class) ;
    m.setAccessible(true) ;
    m.invoke(null, tree, t) ;
    TreeNode root = (TreeNode) tree.getModel().getRoot() ;
    List l = new ArrayList() ;
    for (int i = 0; i < root.getChildCount(); i++) l.add(root.getChildAt(i).toString()) ;
    assertEquals("<root>", root.toString()) ;
    // Each root child is one shared token run from the merged tree, listed in the tree's order.
    assertEquals("[[*</b> <i>*](*/0/2/2[7]), [*</i>*](*/0/2/2[7]), [*<b> Price </b> <i>*](*/0/2/2[7]), "
      + "[*<i>*](*/0/2/2[7]), [*Price </b> <i>*](*/0/2/2[7])]", l.toString()) ;
  }

}
