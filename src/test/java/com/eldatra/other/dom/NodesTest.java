package com.eldatra.other.dom;

import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NodesTest {

  /**
  *  As XmlApi uses it: whitespace text goes, CDATA stays, a detached element serializes with it
  */
  @Test
  public void keepsCdataWhenItSerializes() {
    Document in = Nodes.parse("<Input>\n  <RuleText><![CDATA[ <b> \\) ]]></RuleText>\n</Input>") ;
    Nodes.removeWhitespaceTextNodes(in) ;
    Node rule = in.getFirstChild().getFirstChild() ;
    assertEquals(Node.CDATA_SECTION_NODE, rule.getFirstChild().getNodeType()) ;
    assertEquals(" <b> \\) ", Nodes.getFirstChildValue(rule)) ;
    Document doc = Nodes.newDocument() ;
    Element out = doc.createElement("Output") ;
    out.appendChild(doc.importNode(rule, true)) ;
    String s = Nodes.toString(out, false, true) ;
    assertTrue(s, s.startsWith("<?xml") && s.contains("<RuleText><![CDATA[ <b> \\) ]]></RuleText>")) ;
  }

}
