package com.eldatra.learning.stalker.markup;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.markup.WrapperMarkup;

public class MarkupValidationTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder() ;

  @Test
  public void reportsTouchingOrOverlappingRowsAndUnmarkedFirstRow() throws Exception {
    // rows in the file are 1-based: [1] is row 0; tokens <ul>0 <li>1 Tea2 </li>3 <li>4 Milk5 </li>6 </ul>7
    assertEquals("[]", "" + errors("/items[1]", 4, 15, "/items[2]", 16, 28)) ;
    assertEquals("[MarkupError: /items[0] must precede /items[1]]", "" + errors("/items[1]", 4, 15, "/items[2]", 11, 28)) ;
    assertEquals("[MarkupError: /items[0] must precede /items[1]]", "" + errors("/items[1]", 4, 15, "/items[2]", 8, 28)) ;
    List errors = errors("/items[2]", 16, 28, "/price", 29, 33) ;
    assertEquals("[MarkupError: First row of /items on page l1.html is not marked up.]", errors.toString()) ;
    assertTrue(((MarkupError) errors.get(0)).isWarning()) ;
  }

  /** Reads the markup, writes it back, reads that, and validates the computed markup. */
  private List errors(String p1, int b1, int e1, String p2, int b2, int e2) throws Exception {
    File samples = new File(tmp.getRoot(), "samples") ;
    samples.mkdir() ;
    Files.write(new File(samples, "l1.html").toPath(), "<ul><li>Tea</li><li>Milk</li></ul>".getBytes()) ;
    String xml = "<Fetch:WrapperMarkup xmlns:Fetch=\"http://www.wrapper.example\" sampleDirectory=\"" + samples
        + "\"><Fetch:SamplePage name=\"l1.html\">" + markup(p1, b1, e1) + markup(p2, b2, e2)
        + "</Fetch:SamplePage></Fetch:WrapperMarkup>" ;
    Document out = Nodes.newDocument() ;
    out.appendChild(WrapperMarkup.fromXmlNode(Nodes.parse(xml).getFirstChild()).toXmlNode(out)) ;
    String written = Nodes.toString(out) ;
    assertTrue(written, written.contains("id=\"" + p2 + "\"") && written.contains("userBegin=\"" + b2 + "\"")) ;
    EctMarkup em = WrapperMarkup.fromXmlNode(Nodes.parse(written).getFirstChild())
        .getStalkerMarkup(TokenizationContext.newInstance("Stalker", "Stalker")) ;
    em.computeMarkups() ;
    return em.validateMarkup() ;
  }

  private static String markup(String id, int b, int e) {
    return "<Fetch:Markup id=\"" + id + "\" userBegin=\"" + b + "\" userEnd=\"" + e + "\"/>" ;
  }

}
