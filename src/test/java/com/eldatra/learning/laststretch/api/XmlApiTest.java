/*
 * Tests the XML API by running XmlApiSampleClient and XmlApi main on text.xml, and by driving an
 * XmlApi built over HTML pages written to a temporary folder. Each request is an XML string and
 * each reply is checked for the success flag and numbered Error or Warning elements. The calls
 * must come in order: tokenization context, then sample documents, then markup, then learn or
 * isRuleValid. Leaving out an earlier step gives the error ids checked in
 * setMarkupReportsBadMarkup and learnErrorsAndWarnings.
 */
package com.eldatra.learning.laststretch.api;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.common.util.misc.EncodeUtil;
import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Write;
import com.eldatra.tokenization.impl.TokenizationContext;

/**
*  XmlApi and XmlApiSampleClient: learning a rule, checking markup and rule text through the XML API
*/
public class XmlApiTest {

  /**
   * A fresh folder per test; api writes each sample page into it, and SampleDirectory points at
   * its root.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder() ;

  /**
   * Disjunct summary expected for both the begin and the end rule when a single disjunct covers
   * every marked sample.
   */
  private static final String ONE = "Disjunct 1 covers all the training samples." ;

  private static final String LEARN = "<Input><LearnRule ddtPath=\"/price\"/></Input>" ;

  /**
   * Positions are inclusive character offsets: "10" spans 20..21 on p1 and "250" spans 20..22 on
   * p2, after the 20 characters of "<html><b>Price:</b> ".
   */
  private static final String PRICE = "<Input>" + page("p1", "/price", 20, 21) + page("p2", "/price", 20, 22) + "</Input>" ;

  private static String page(String id, String path, int first, int last) {
    return "<PageMarkup sampleDocumentId=\"" + id + "\"><Markup idtPath=\"" + path + "\" firstCharPos=\""
        + first + "\" lastCharPos=\"" + last + "\"/></PageMarkup>" ;
  }

  /**
   * The text goes into the CDATA section unescaped, so it must not itself hold the CDATA end
   * sequence.
   */
  private static String rule(String text) {
    return "<Input><Rule><RuleText><![CDATA[" + text + "]]></RuleText></Rule></Input>" ;
  }

  /**
   * Uses the whole output as the failure message, so a failed check shows the full reply.
   */
  private static void has(String out, String... parts) {
    for (int i = 0; i < parts.length; i++)
      assertTrue(out, out.contains(parts[i])) ;
  }

  /** An api on the pages (id, content, …) written to a temp folder */
  private XmlApi api(String... pages) throws Exception {
    // Pages alternate id and content, so an odd count makes pages[i + 1] throw
    // ArrayIndexOutOfBoundsException.
    String in = "<Input><SampleDirectory dirname=\"" + tmp.getRoot() + "\">" ;
    for (int i = 0; i < pages.length; i += 2) {
      Write.file(tmp.getRoot(), pages[i] + ".html", pages[i + 1]) ;
      in += "<SampleDocument id=\"" + pages[i] + "\" filename=\"" + pages[i] + ".html\"/>" ;
    }
    XmlApi api = new XmlApi() ;
    // The context is set before the samples, in the same order XmlApi.main uses.
    api.setTokenizationContext(TokenizationContext.newInstance("Stalker", "Stalker")) ;
    // Asserting success here stops the test at once if a page could not be loaded.
    has(api.setSampleDocuments(in + "</SampleDirectory></Input>"), "<Output success=\"true\"/>") ;
    return api ;
  }

  private XmlApi priceApi() throws Exception {
    return api("p1", "<html><b>Price:</b> 10 USD</html>", "p2", "<html><b>Price:</b> 250 USD</html>") ;
  }

  @Test
  public void mainsLearnTheRuleOfTextXml() throws Exception {
    String out = Out.of(() -> XmlApiSampleClient.main(new String[] {"text.xml"})) ;
    has(out, "<Output success=\"true\">", "<Rule ddtPath=\"/price\" success=\"true\">", "<RuleText><![CDATA[begin [\n",
        "] end [\n", "<DisjunctInfo><![CDATA[Begin rule:\n" + ONE + "\nEnd rule:\n" + ONE + "]]>") ;
    // XmlApi.main sets its context before the samples, so the template can be built
    out = Out.of(() -> XmlApi.main(new String[] {"text.xml"})) ;
    has(out, "p1\nnull-(0, 7), (0, 7)\n price-(5, 5), (5, 5)\n", "<Rule ddtPath=\"/price\" success=\"true\">") ;
    assertFalse(out, out.contains("Error")) ;
  }

  @Test
  public void learnedRuleTextParsesInCdataAndBase64() throws Exception {
    XmlApi api = priceApi() ;
    api.setMarkup(PRICE) ;
    String out = api.learn(LEARN, true) ;
    // The 10 skips the "<RuleText>" tag; with the flag true, learn returns the rule text
    // base64-encoded instead of in CDATA.
    String b64 = out.substring(out.indexOf("<RuleText>") + 10, out.indexOf("</RuleText>")) ;
    String text = EncodeUtil.decodeBase64(b64) ;
    assertTrue(text, text.startsWith("begin [\n") && text.contains("] end [\n")) ;
    has(out, "<DisjunctInfo>" + EncodeUtil.encodeBase64("Begin rule:\n" + ONE + "\nEnd rule:\n" + ONE) + "</DisjunctInfo>") ;
    // The decoded text is valid when sent back in CDATA, and the encoded form is valid when
    // isRuleValid is told to decode it.
    has(api.isRuleValid(rule(text)), "<Output success=\"true\">", "<ParseResult success=\"true\"/>") ;
    has(api.isRuleValid("<Input><Rule><RuleText>" + b64 + "</RuleText></Rule></Input>", true),
        "<RuleText>" + b64 + "</RuleText>", "<ParseResult success=\"true\"/>") ;
    // A root other than Input gives error 1.
    has(api.isRuleValid("<Foo/>"), "<Output success=\"false\">", "<Error id=\"1\"/>") ;
    // with several rules every rule is encoded, and decoded
    out = api.learn(LEARN.replace("/>", "/><LearnRule ddtPath=\"/price\"/>"), true) ;
    assertFalse(out, out.contains("CDATA")) ;
    String r = "<Rule><RuleText>" + b64 + "</RuleText></Rule>" ;
    out = api.isRuleValid("<Input>" + r + r + "</Input>", true) ;
    // Two ParseResult matches, with reply text after the last one, split the output into 3 pieces.
    assertEquals(out, 3, out.split("<ParseResult success=\"true\"/>").length) ;
  }

  @Test
  public void setMarkupReportsBadMarkup() throws Exception {
    // A fresh XmlApi with no samples answers error 3, the same id learn gives below.
    assertTrue(new XmlApi().setMarkup(PRICE).contains("<Error id=\"3\"/>")) ;
    // In "<ul><li>Tea</li><li>Milk</li></ul>" the first li spans 4..15 and the second spans
    // 16..28.
    XmlApi api = api("l1", "<ul><li>Tea</li><li>Milk</li></ul>") ;
    String row0 = "<Markup idtPath=\"/items[0]\" firstCharPos=\"4\" lastCharPos=\"15\"/>" ;
    // The replace puts row 0 in front of row 1 inside the same PageMarkup.
    has(api.setMarkup("<Input>" + page("l1", "/items[1]", 16, 28).replace("<Markup", row0 + "<Markup") + "</Input>"),
        "<Output success=\"true\"/>") ;
    // Row 1 now starts at 8, inside row 0's span of 4..15, so the order check fails with error 7.
    has(api.setMarkup("<Input>" + page("l1", "/items[1]", 8, 28).replace("<Markup", row0 + "<Markup") + "</Input>"),
        "<Output success=\"false\">", "<Error id=\"7\">/items[0] must precede /items[1]</Error>") ;
    // Marking only row 1 still succeeds, with warning 7 about the unmarked first row.
    has(api.setMarkup("<Input>" + page("l1", "/items[1]", 16, 28) + "</Input>"), "<Output success=\"true\">",
        "<Warning id=\"7\">First row of /items on page l1.html is not marked up.</Warning>") ;
    // A sampleDocumentId that was never loaded gives error 4 with that id.
    has(api.setMarkup("<Input>" + page("zz", "/a", 0, 0) + "</Input>"), "<Output success=\"false\">", "<Error id=\"4\">zz</Error>") ;
  }

  @Test
  public void learnErrorsAndWarnings() throws Exception {
    XmlApi api = new XmlApi() ;
    has(api.setSampleDocuments("<Foo/>"), "<Output success=\"false\">", "<Error id=\"1\"/>") ;
    // Learning before any samples are set gives error 3.
    has(api.learn(LEARN), "<Error id=\"3\"/>") ;
    api = priceApi() ;
    // a missing sample file is an error, and the samples set before stay
    has(api.setSampleDocuments("<Input><SampleDirectory dirname=\"" + tmp.getRoot() + "\"><SampleDocument id=\"p9\" filename=\"p9.html\"/>"
        + "</SampleDirectory></Input>"), "<Output success=\"false\">", "<Error id=\"2\">") ;
    // Samples are loaded but no markup is set yet, so learning gives error 5.
    has(api.learn(LEARN), "<Output success=\"false\">", "<Error id=\"5\"/>") ;
    has(api.setMarkup(PRICE), "<Output success=\"true\"/>") ;
    // A path with no markup anywhere gives error 90.
    has(api.learn("<Input><LearnRule ddtPath=\"/nosuch\"/></Input>"), "<Error id=\"90\">Nothing to learn.</Error>") ;
    // no one landmark finds y on w1 and u on w2: a disjunct per page; w3 is w1 marked at x: no begin rule
    api = api("w1", "<i>x</i><b>y</b>", "w2", "<i>u</i><b>v</b>", "w3", "<i>x</i><b>y</b>") ;
    String v = "<Input><LearnRule ddtPath=\"/v\"/></Input>" ;
    // Offset 11 is "y" in "<i>x</i><b>y</b>" and offset 3 is "u" in "<i>u</i><b>v</b>".
    api.setMarkup("<Input>" + page("w1", "/v", 11, 11) + page("w2", "/v", 3, 3) + "</Input>") ;
    // The reply must hold " or ", since one disjunct is learned per page, and warning 8 about a
    // disjunct backed by one sample.
    has(api.learn(v), "<Output success=\"true\">", "<Rule ddtPath=\"/v\" success=\"true\">", " or ",
        "<Warning id=\"8\">Rule has a one-sample disjunct: Please check your markup.</Warning>") ;
    // w1 and w3 have the same content but different marked tokens, so no rule can tell them apart
    // and learning fails with error 6.
    api.setMarkup("<Input>" + page("w1", "/v", 11, 11) + page("w3", "/v", 3, 3) + "</Input>") ;
    has(api.learn(v), "<Output success=\"false\">", "<Rule ddtPath=\"/v\" success=\"false\">",
        "<Error id=\"6\">Learning failed.</Error>") ;
  }

}
