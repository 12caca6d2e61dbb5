/*
 * Tests AgentTool and AgentConverter on agent folders built in a temporary repository, each
 * holding agent.xml, Wrappers/<folder>/samples and sample pages. AgentTool writes .agentInfo for
 * an agent and .wrapperInfo for each enabled wrapper. AgentConverter visits folders, turns each
 * wrapper's LearnValue elements into cmarkup.xml and writes it under the targetFolder system
 * property. One test then reads that file as rulesearch.Api does. Other tests cover id and flag
 * forms, bad markup, missing wrapper folders and the optional start subfolder.
 */
package com.eldatra.learning.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.common.util.javax.Files;
import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Write;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.other.dom.Nodes;
import com.eldatra.wrap.markup.WrapperMarkup;

/**
*  AgentTool and AgentConverter on repositories of agent.xml folders made in a temp folder
*/
public class AgentJobsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder() ;

  /**
   * The converter tests set targetFolder; clearing it keeps one test's value from reaching
   * another.
   */
  @After
  public void clearTarget() {
    System.clearProperty("targetFolder") ;
  }

  /**
   * Agent A1 has a title leaf and an items list of name leaves, three learn values on p1, none on
   * p2, and a disabled wrapper W2.
   */
  private static final String SHOP = "<Agent id=\"A1\" name=\"Fruit shop\">"
      + "<Connector url=\"http://shop.example/fruit\"/>"
      + "<Wrapper id=\"W1\" folderId=\"w1\" tokenizerId=\"Stalker\"><Ect>"
      + "<Node id=\"t\" type=\"2\" name=\"title\"/>"
      + "<Node id=\"a\" type=\"0\" name=\"items\"><Node id=\"b\" type=\"2\" name=\"name\"/></Node></Ect>"
      + "<SampleDocument fileName=\"p1.html\">"
      + "<LearnValue id=\"r.t\" flags=\"2\" startCharacter=\"10\" endCharacter=\"14\"/>"
      + "<LearnValue id=\"r.a.x1.b\" flags=\"2\" startCharacter=\"28\" endCharacter=\"32\"/>"
      + "<LearnValue id=\"r.a.x2.b\" flags=\"4\" startToken=\"10\" endToken=\"10\"/></SampleDocument>"
      + "<SampleDocument fileName=\"p2.html\"/></Wrapper>"
      + "<Wrapper id=\"W2\" folderId=\"w2\" tokenizerId=\"Stalker\" disabled=\"true\"/></Agent>" ;

  /** Writes dir/agent.xml, makes each wrapper folder and writes the pages of the first one. */
  private static File agent(File dir, String xml, String[] folders, String[] pages) throws Exception {
    // Pages go only into folders[0], so a non-empty pages array needs at least one folder, and
    // pages must alternate file name and content.
    for (int i = 0; i < folders.length; i++)
      new File(dir, "Wrappers/" + folders[i] + "/samples").mkdirs() ;
    for (int i = 0; i < pages.length; i += 2)
      Write.file(dir, "Wrappers/" + folders[0] + "/samples/" + pages[i], pages[i + 1]) ;
    Write.file(dir, "agent.xml", xml) ;
    return dir ;
  }

  private File shop(File repo) throws Exception {
    // In p1, "Fruit" spans 10..14, "apple" 28..32 and "pear" 42..45, the spans the learn values
    // refer to.
    return agent(new File(repo, "shop"), SHOP, new String[] {"w1", "w2"}, new String[] {
        "p1.html", "<html><h1>Fruit</h1><ul><li>apple</li><li>pear</li></ul></html>",
        "p2.html", "<html><h1>Veg</h1><ul><li>kale</li></ul></html>"}) ;
  }

  @Test
  public void agentToolWritesAgentAndWrapperInfo() throws Exception {
    File repo = tmp.getRoot() ;
    File shop = shop(repo) ;
    File bare = agent(new File(repo, "bare"), "<Agent id=\"X\"><Wrapper id=\"W\" folderId=\"w1\"/></Agent>",
        new String[] {"w1"}, new String[0]) ;
    // A nested folder with no agent.xml is part of the scanned tree.
    new File(repo, "folder/deep").mkdirs() ;
    String out = Out.of(() -> AgentTool.doAgentsInDir(repo.getCanonicalFile())) ;
    assertTrue(out, out.contains("Processing agent A1\nW1 -> w1\n") && out.contains("Processing agent X\nW -> w1\n")) ;
    // .agentInfo holds the agent id, a comma and the connector url.
    assertEquals("A1,http://shop.example/fruit", Files.contentsAsString(new File(shop, ".agentInfo"))) ;
    assertEquals("W1", Files.contentsAsString(new File(shop, "Wrappers/w1/.wrapperInfo"))) ;
    // The disabled wrapper W2 gets no .wrapperInfo.
    assertFalse(new File(shop, "Wrappers/w2/.wrapperInfo").exists()) ;
    assertEquals("W", Files.contentsAsString(new File(bare, "Wrappers/w1/.wrapperInfo"))) ;
    // no entry connector; the repository rooted at "<agent>/.." still names the agent
    new File(bare, ".agentInfo").delete() ;
    // The ".." path resolves to bare, and with no Connector the url after the comma is empty.
    Out.of(() -> AgentTool.doAgentInDir(new File(repo, "folder/../bare"))) ;
    assertEquals("X,", Files.contentsAsString(new File(bare, ".agentInfo"))) ;
  }

  @Test
  public void agentConverterWritesCmarkupThatApiReads() throws Exception {
    File shop = shop(tmp.getRoot()) ;
    // The trailing "/" is kept on the target folder path.
    System.setProperty("targetFolder", shop + "/") ;
    String out = Out.of(() -> AgentConverter.main(new String[] {tmp.getRoot().getPath(), "shop"})) ;
    assertTrue(out, out.startsWith("Visiting /shop...\nProcessing Fruit shop...\nProcessing W1 (w1)...\n")) ;
    // p2 has no learn values and is reported as "no markup."; W2 is still converted.
    assertTrue(out, out.endsWith("p2.html...\nno markup.\nwmw1\nProcessing W2 (w2)...\nwmw2\n")) ;
    File w1 = new File(shop, "Wrappers/w1") ;
    String xml = Files.contentsAsString(new File(w1, "cmarkup.xml")) ;
    // sampleDirectory is written relative to the agent folder, and p2, having no markup, is left
    // out.
    assertTrue(xml, xml.contains("sampleDirectory=\"w1/samples\"") && !xml.contains("p2.html")) ;
    // The value given by tokens on p1 comes out as character positions 42..45, the span of "pear".
    assertTrue(xml, xml.contains("<Fetch:Markup id=\"/items[2]/name\" userBegin=\"42\" userEnd=\"45\"/>")) ;
    // as rulesearch.Api reads Wrappers/<w>/cmarkup.xml
    WrapperMarkup wm = WrapperMarkup.fromXmlNode(Nodes.parse(new File(w1, "cmarkup.xml")).getFirstChild()) ;
    wm.setWrapperDirectory(w1) ;
    EctMarkup em = wm.getStalkerMarkup() ;
    em.computeMarkups() ;
    // The converted file yields the same deepest-first node paths as the shared markup.
    assertEquals("[/items[]/name, /items[], /items, /title]", em.getEctPaths().toString()) ;
  }

  @Test
  public void learnValuesBecomeUserMarkup() throws Exception {
    File dir = new File(tmp.getRoot(), "a") ;
    // root is type 6 and holds the list rows, the group g of type 1 and the leaves e and z.
    String head = "<Agent id=\"A\"><Wrapper id=\"W\" folderId=\"w\" tokenizerId=\"Stalker\"><Ect>"
        + "<Node id=\"r\" type=\"6\" name=\"root\"><Node id=\"l\" type=\"0\" name=\"rows\"><Node id=\"v\" type=\"2\" name=\"v\"/></Node>"
        + "<Node id=\"g\" type=\"1\" name=\"g\"><Node id=\"p\" type=\"2\" name=\"p\"/></Node>"
        + "<Node id=\"e\" type=\"2\" name=\"e\"/><Node id=\"z\" type=\"2\" name=\"z\"/></Node></Ect>"
        + "<SampleDocument fileName=\"p.html\">" ;
    String values = "<LearnValue id=\"r.l.x.v\" flags=\"2\" startCharacter=\"4\" endCharacter=\"4\"/>"
        + "<LearnValue id=\"r.l.x3.v\" flags=\"4\" startToken=\"5\" endToken=\"5\"/>"
        + "<LearnValue id=\"r.l.2.v\" flags=\"2\" startToken=\"2\" endToken=\"5\"/>"
        + "<LearnValue id=\"r.g.c1.p\" flags=\"3\" startCharacter=\"14\" endCharacter=\"15\"/>"
        + "<LearnValue id=\"r.e\" flags=\"1\" startCharacter=\"4\" endCharacter=\"4\"/>"
        + "<LearnValue id=\"r.z\" flags=\"8\" startCharacter=\"4\" endCharacter=\"4\"/>" ;
    // In "<td>a</td><td>bc</td>", "a" is at 4 and "bc" spans 14..15.
    String[] page = {"p.html", "<td>a</td><td>bc</td>"} ;
    agent(dir, head + values + "</SampleDocument></Wrapper></Agent>", new String[] {"w"}, page) ;
    System.setProperty("targetFolder", dir + "/") ;
    Out.of(() -> AgentConverter.main(new String[] {dir.getPath()})) ;
    String xml = Files.contentsAsString(new File(dir, "Wrappers/w/cmarkup.xml")) ;
    // Expected: id part x gives index -1, x3 gives 3 and a plain 2 gives 2; the group child has no
    // index; flags 1 gives -1 and -1.
    String[] expected = {"/rows[-1]/v\" userBegin=\"4\" userEnd=\"4\"", "/rows[3]/v\" userBegin=\"14\" userEnd=\"15\"",
        "/rows[2]/v\" userBegin=\"4\" userEnd=\"15\"", "/g/p\" userBegin=\"14\" userEnd=\"15\"",
        "/e\" userBegin=\"-1\" userEnd=\"-1\""} ;
    for (int i = 0; i < expected.length; i++)
      assertTrue(xml, xml.contains("<Fetch:Markup id=\"" + expected[i] + "/>")) ;
    // The flags 8 value produces no Markup element.
    assertFalse(xml, xml.contains("/z")) ;
    // a token start with a character end: Error, which ends the run
    agent(dir, head + "<LearnValue id=\"r.e\" flags=\"2\" startToken=\"2\"/></SampleDocument></Wrapper></Agent>",
        new String[] {"w"}, page) ;
    try {
      // An Error is thrown out of main instead of being printed, so the run stops.
      Out.of(() -> AgentConverter.main(new String[] {dir.getPath()})) ;
      fail() ;
    } catch (Error e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Bad markup: r.e")) ;
    }
  }

  @Test
  public void walksNestedFoldersAndSkipsAgentsWithMissingWrapperFolders() throws Exception {
    File repo = tmp.getRoot() ;
    shop(repo) ;
    // No wrapper folders are made, so converting this agent fails on its sample page.
    agent(new File(repo, "a/b/gone"), "<Agent id=\"G\" name=\"Gone\"><Wrapper id=\"W\" folderId=\"w\" tokenizerId=\"Stalker\">"
        + "<SampleDocument fileName=\"p.html\"/></Wrapper></Agent>", new String[0], new String[0]) ;
    new File(repo, "a/c").mkdirs() ;
    String out = Out.of(() -> AgentConverter.main(new String[] {repo.getPath()})) ;
    // The expected path is the canonical form of w/samples/p.html taken relative to the working
    // directory.
    assertTrue(out, out.startsWith("Visiting /...\nVisiting /a...\nVisiting /a/b...\nVisiting /a/b/gone...\n"
        + "Processing Gone...\nProcessing W (w)...\nProcessing " + new File("w/samples/p.html").getCanonicalPath()
        + "...\nUnable to convert agent: java.io.FileNotFoundException")) ;
    // After the failed agent the scan goes on to a/c and shop.
    assertTrue(out, out.contains("\nVisiting /a/c...\nVisiting /shop...\nProcessing Fruit shop...\n")) ;
    // A second argument limits the scan to that subfolder, so shop is not visited.
    out = Out.of(() -> AgentConverter.main(new String[] {repo.getPath(), "a/b"})) ;
    assertTrue(out, out.startsWith("Visiting /a/b...\nVisiting /a/b/gone...\n") && !out.contains("/shop")) ;
    try {
      // A subfolder that does not exist throws FetchRuntimeException quoting it.
      AgentConverter.main(new String[] {repo.getPath(), "no/such/id"}) ;
      fail() ;
    } catch (FetchRuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("'no/such/id'")) ;
    }
    // AgentTool needs the wrapper folder to write .wrapperInfo
    try {
      Out.of(() -> AgentTool.doAgentInDir(new File(repo, "a/b/gone"))) ;
      fail() ;
    } catch (FileNotFoundException e) {
      // .agentInfo was written before the missing wrapper folder made writing .wrapperInfo throw.
      assertTrue(new File(repo, "a/b/gone/.agentInfo").exists()) ;
    }
  }

}
