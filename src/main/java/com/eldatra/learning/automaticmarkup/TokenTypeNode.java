/*
 * Holds one fixed, static tree of token types and the tests that decide whether a token's text
 * belongs to a type. The static block builds the tree under TOP by parent name, then attaches a
 * text test to some nodes. satisfiesTokenType applies a node's test to the token's text.
 * getTopDownIterator and specializes give PatternNode the order and ancestry it uses to nest
 * types, and Probability walks the public children lists.
 */
package com.eldatra.learning.automaticmarkup;

import com.eldatra.common.informant.Informant;
import com.eldatra.tokenization.api.Token;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*******************************************************************************
 * Node for the tree used to make decisions about token types
 ******************************************************************************/

public class TokenTypeNode {

  private String name;
  private TokenTypeNode parent;  
  public List children;
  /**
   * Null until initializeTokenTestAdaptors sets it; a node left null rejects every token.
   */
  private TokenTypeTest testInstance;
  
  /**
   * This initializer runs before the static block below, so addNode can find TOP.
   */
  private static TokenTypeNode topNode = new TokenTypeNode("TOP"); 
  
  /**
   * Level passed to every Significance test in PatternNode.
   */
  public static double alpha = .05 ;
  
  private TokenTypeNode(String aName) {
    name = aName;
    children = new ArrayList();
  }
  
  public String toString() { 
    return "|TTN|" + name;
  }
  
  /**
   * The parent must already be in the tree; if its name is not found, an alert is raised and the
   * new node is dropped, so the static block's order matters.
   */
  private static void addNode(String name, String parentName) {
    TokenTypeNode newNode = new TokenTypeNode(name);
    newNode.parent = getNode(parentName);
    if (newNode.parent == null) {
      Informant.alert("Can't find a TokenTypeNode named " + parentName);
      return;
    }
    (newNode.parent).children.add(newNode);
  }
  
  public static TokenTypeNode getNode(String name) {
    return topNode.helpGetNode(name);
  }
  
  /**
   * Depth-first search returning the first node with that name.
   */
  private TokenTypeNode helpGetNode(String name) {
    if (this.name.equals(name)) 
      return this; 
    if (children == null) 
      return null;
    for (Iterator it = children.iterator(); it.hasNext();) {
      TokenTypeNode matchNode = ((TokenTypeNode)it.next()).helpGetNode(name);
      if (matchNode != null) return matchNode;
    }
    return null;
  }

  /**
   * Strict ancestor test along the parent chain: CAPS specializes ALPHA, ALPHANUM and TOP, but no
   * node specializes itself, and null gives false.
   */
  public boolean specializes(TokenTypeNode ttn) { 
    if (ttn == null) 
      return false;
    if (parent == ttn) 
      return true; 
    if (parent == null) 
      return false;
    return parent.specializes(ttn);
  }

  /**
   * Preorder puts every parent before its children (TOP, ALPHANUM, ALPHA, CAPS, ALLCAPS, ...), so
   * PatternNode meets a generalizer before its specializations. Each call builds a new list.
   */
  public static Iterator getTopDownIterator() { 
    List nodes = new ArrayList();
    topNode.fillPreorderList(nodes);
    return nodes.iterator();
  }
  
  private void fillPreorderList(List nodes) { 
    nodes.add(this);
    if (children != null) {
      for (Iterator it = children.iterator(); it.hasNext();)  {
        TokenTypeNode child = (TokenTypeNode)it.next();
        child.fillPreorderList(nodes);  
      }
    }
  }
  
  /**
   * TOP's test always fails, so the root type never matches a token.
   */
  public static boolean isTop(String aString) { return false; }
  
  /**
   * An empty string passes, as the loop never runs.
   */
  public static boolean isLetterOrDigits(String aString) { 
    for (int i = 0; i < aString.length(); i++) {
      if (!Character.isLetterOrDigit(aString.charAt(i))) return false;
    }
    return true;
  }


  /**
   * Digits with optional decimal points, where a decimal point needs some digit after it: "12" and
   * ".5" pass, "1." and "1a" fail, and an empty string passes.
   */
  public static boolean isNumber(String aString) { 
    boolean found_decimal = false;
    boolean number_after_decimal = false;
    for (int i = 0; i < aString.length(); i++) {
      char character = aString.charAt(i);
      if (Character.isDigit(character)) {
        if (found_decimal) number_after_decimal = true;        
      }
      else if (character == '.')
        found_decimal = true;
      else
        return false;
    }
    if (found_decimal && !number_after_decimal)
      return false;
    return true;
  }
  
  
  public static boolean isLetters(String aString) {
    for (int i = 0; i < aString.length(); i++) {
      if (!Character.isLetter(aString.charAt(i))) return false;
    }
    return true;
  }
  
  /**
   * An empty string passes isLetters and then throws StringIndexOutOfBoundsException at charAt(0).
   */
  public static boolean isCapitalized(String aString) {
    return isLetters(aString) && (Character.isUpperCase(aString.charAt(0))); 
  }
  
  public static boolean isSlash(String aString) { 
    if (aString.equals("/") || aString.equals("\\")) return true;
    return false;
  }
    
  public static boolean isHTMLTag(String aString) {
    if (aString.startsWith("<") && aString.endsWith(">"))
      return true;
    return false;
  }

  /**
   * "<b>" passes and "</b>" does not; "<>" counts as a tag here and in isHTMLTag.
   */
  public static boolean isOpenHTMLTag(String aString) {
    if (aString.startsWith("<") && !aString.startsWith("</") && aString.endsWith(">"))
      return true;
    return false;
  }
  
  public static boolean isCloseHTMLTag(String aString) {
    if (aString.startsWith("</") && aString.endsWith(">"))
      return true;
    return false;
  }
  
  
  /**
   * Any string with a character that is not a letter or digit counts, so "a-b" does too; the empty
   * string does not.
   */
  public static boolean isPunct(String aString) { 
    if (isLetterOrDigits(aString)) 
      return false;
    else 
      return true;
  }
  
  /**
   * The base method only prints and returns false; every node given a test holds an anonymous
   * subclass that overrides it.
   */
  private class TokenTypeTest { 
    public boolean testTokenTypeString(String tokenString) { 
      System.out.println("This shouldn't be called.");
      return false;
    }
  }
  
  static { 
    addNode("ALPHANUM", "TOP");
    addNode("ALPHA", "ALPHANUM");
    addNode("NUMBER", "ALPHANUM");
    addNode("CAPS", "ALPHA");
    addNode("LOWERCASE", "ALPHA");
    addNode("UPPERCASE", "ALPHA");
    addNode("ALLCAPS", "CAPS");
    addNode("SMALL_NUMBER", "NUMBER");
    addNode("MEDIUM_NUMBER", "NUMBER");
    addNode("LARGE_NUMBER", "NUMBER");
    addNode("2_DIGIT_NUMBER", "MEDIUM_NUMBER"); 
    addNode("3_DIGIT_NUMBER", "MEDIUM_NUMBER");
    addNode("SLASH", "TOP"); 
    addNode("HTMLTAG", "TOP"); 
    addNode("OPENTAG", "HTMLTAG"); 
    addNode("CLOSETAG", "HTMLTAG"); 
    // Tests are attached after all addNode calls because getNode must find each named node.
    topNode.initializeTokenTestAdaptors();
  } 

  /**
   * Gives tests only to TOP, ALPHANUM, NUMBER, ALPHA, CAPS, SLASH, HTMLTAG, OPENTAG and CLOSETAG;
   * the other nodes keep a null test.
   */
  private void initializeTokenTestAdaptors() { 
    getNode("TOP").testInstance = new TokenTypeTest() { 
      public boolean testTokenTypeString(String tokenString) { 
        return TokenTypeNode.isTop(tokenString);
      }
    }; 
    getNode("ALPHANUM").testInstance = new TokenTypeTest() { 
      public boolean testTokenTypeString(String tokenString) { 
        return isLetterOrDigits(tokenString);
      }
    }; 
    getNode("NUMBER").testInstance = new TokenTypeTest() { 
      public boolean testTokenTypeString(String tokenString) { 
        return isNumber(tokenString);
      }
    };
    getNode("ALPHA").testInstance = new TokenTypeTest() { 
      public boolean testTokenTypeString(String tokenString) { 
        return isLetters(tokenString);
      }
    };
    getNode("CAPS").testInstance = new TokenTypeTest() { 
      public boolean testTokenTypeString(String tokenString) { 
        return isCapitalized(tokenString);
      }
    }; 
    getNode("SLASH").testInstance = new TokenTypeTest() { 
      public boolean testTokenTypeString(String tokenString) { 
        return isSlash(tokenString);
      }
    }; 
    getNode("HTMLTAG").testInstance = new TokenTypeTest() { 
      public boolean testTokenTypeString(String tokenString) { 
        return isHTMLTag(tokenString);
      }
    }; 
    getNode("OPENTAG").testInstance = new TokenTypeTest() { 
      public boolean testTokenTypeString(String tokenString) { 
        return isOpenHTMLTag(tokenString);
      }
    };
    getNode("CLOSETAG").testInstance = new TokenTypeTest() { 
      public boolean testTokenTypeString(String tokenString) { 
        return isCloseHTMLTag(tokenString);
      }
    }; 
  }
  
  /**
   * Checks only the token's text; a node without a test returns false, so its counts and pattern
   * children stay empty.
   */
  public boolean satisfiesTokenType(Token token) {
    if (testInstance == null) return false;
    return testInstance.testTokenTypeString(token.getText());
  }
}
