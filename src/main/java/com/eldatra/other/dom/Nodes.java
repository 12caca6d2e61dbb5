package com.eldatra.other.dom;

import com.eldatra.common.error.FetchRuntimeException;

import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
*  DOM helpers over JAXP: parsing (not validating, CDATA kept), whitespace removal and
*  serializing. Failures are thrown as FetchRuntimeException.
*/
public class Nodes {

  public static Document newDocument() {
    return builder().newDocument() ;
  }

  /**
  *  Parses XML text
  */
  public static Document parse(String xml) {
    return parse(new InputSource(new StringReader(xml))) ;
  }

  public static Document parse(File f) {
    return parse(new InputSource(f.toURI().toString())) ;
  }

  private static Document parse(InputSource in) {
    try {
      return builder().parse(in) ;
    } catch (Exception e) {
      throw new FetchRuntimeException(e) ;
    }
  }

  private static DocumentBuilder builder() {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder() ;
    } catch (Exception e) {
      throw new FetchRuntimeException(e) ;
    }
  }

  /**
  *  Removes, in the whole subtree, the text nodes that hold only whitespace; CDATA sections stay
  */
  public static void removeWhitespaceTextNodes(Node n) {
    Node child = n.getFirstChild() ;
    while (child != null) {
      Node next = child.getNextSibling() ;
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
        n.removeChild(child) ;
      else
        removeWhitespaceTextNodes(child) ;
      child = next ;
    }
  }

  /**
  *  The value of the first child (text or CDATA), or null if there is none
  */
  public static String getFirstChildValue(Node n) {
    Node child = n.getFirstChild() ;
    return (child == null) ? null : child.getNodeValue() ;
  }

  public static String toString(Node n) {
    return toString(n, false, true) ;
  }

  /**
  *  Serializes the node (which need not be attached to its document); CDATA stays CDATA
  */
  public static String toString(Node n, boolean omitXmlDeclaration, boolean indent) {
    StringWriter w = new StringWriter() ;
    transform(n, new StreamResult(w), omitXmlDeclaration, indent) ;
    return w.toString() ;
  }

  /**
  *  Writes the document as an indented UTF-8 XML file with its declaration
  */
  public static void print(Node doc, PrintStream ps) {
    transform(doc, new StreamResult(ps), false, true) ;
    ps.flush() ;
  }

  private static void transform(Node n, Result r, boolean omitXmlDeclaration, boolean indent) {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer() ;
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8") ;
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "no") ;
      t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no") ;
      t.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2") ;
      t.transform(new DOMSource(n), r) ;
    } catch (Exception e) {
      throw new FetchRuntimeException(e) ;
    }
  }

}
