/*
 * Builds a tree of token patterns from a list of Extracts and reads the patterns back out.
 * createPatternTree puts every example at a depth-0 root. createPatternSubtree then splits a
 * node's examples by the token at the node's depth: first into token-type children walked from
 * TokenTypeNode, then into children for tokens shared by at least two examples. It recurses into
 * the children it keeps. A child is kept only if Significance accepts its example count against
 * its parent's, using the probability in DataPro.probabilitiesTable, so that table must be filled
 * before building.
 */
package com.eldatra.learning.automaticmarkup;

import com.eldatra.common.informant.Informant;
import com.eldatra.tokenization.api.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*******************************************************************************
 * A node in the patterns tree. 
******************************************************************************/

class PatternNode {
  
  /**
   * Exactly one of tokenType and token is set on a non-root node; the root has neither.
   */
  private TokenTypeNode tokenType;
  private Token token;
  
  /**
   * Extracts this node matches; a generalizer loses the examples that a more specific sibling
   * takes.
   */
  private LinkedList examples = new LinkedList();
  
  /**
   * Position of the token this node's children are matched on, equal to the number of ancestors;
   * the parent sets it when it keeps the child.
   */
  private int depth;
  private PatternNode parent; 
  
  private LinkedList children = new LinkedList();
  
  /**
   * Shared by every tree and read on each lookup, so changing it during a build would mix
   * directions within one tree.
   */
  public static boolean backwards = false;

  /**
   * Token children backed by this many examples or fewer are dropped before the significance test,
   * so a token needs at least two examples.
   */
  final static int SPECIFICITY_THRESHOLD = 1; 
  
  public String toString() { 
    if (tokenType != null)
      return "|P|" + tokenType;
    else 
      return "|P|" + token;
  }
  
  // Token at this node's depth, counted from the end when backwards is set.
  private Token getTokenFromExample(Extract example) { 
    // With size 5 and depth 1 the offset is 1, or 5-1-1 = 3 when backwards; a depth at or past the
    // size yields null, which callers skip.
    int offset = depth; 
    if (offset >= example.size()) return null;
    if (backwards)   
      offset = example.size() - offset - 1;
    return example.get(offset);
  }
  
  /**
   * Tokens and type nodes share one table; an entry not in it yields 0.0.
   */
  private double lookupProbability() { 
    if (tokenType != null)  
      return Probability.lookupProbability(tokenType, DataPro.probabilitiesTable);
    else 
      return Probability.lookupProbability(token, DataPro.probabilitiesTable);
  }

  /**
   * Returns the first sibling whose type is a strict ancestor of this node's type. Siblings are
   * added at the front and types arrive in preorder, so a nearer ancestor is found before a
   * farther one. Needs tokenType set; a sibling without a type never matches, as specializes
   * rejects null.
   */
  private PatternNode getImmediateGeneralizer(LinkedList siblings) { 
    
    if (siblings == null) 
      return null;
    
    Iterator it = siblings.iterator();
    while (it.hasNext()) { 
      PatternNode sibling = (PatternNode)it.next();
      if (tokenType.specializes(sibling.tokenType)) 
        return sibling;
    }
    return null;
  }
  
  /**
   * Keeps newChild only if its example count is significant against this node's. When it is kept
   * under a generalizer, its examples are taken out of the generalizer, which is then retested
   * with its smaller count and removed from children if it no longer passes.
   */
  private void maybeAddNewChildToTree(PatternNode newChild, PatternNode immediateGeneralizer) { 
    double probability = newChild.lookupProbability();
    Informant.debug("Probability for " + newChild + " is " + probability);
    if (Significance.isSignificant(examples.size(), newChild.examples.size(), probability, TokenTypeNode.alpha)) {
      // addFirst puts the newest child at the front, which getImmediateGeneralizer relies on.
      children.addFirst(newChild); 
      newChild.parent = this;
      newChild.depth = depth + 1;
      if (immediateGeneralizer != null) { 
        Iterator it = newChild.examples.iterator();
        while (it.hasNext()) { 
          Extract x = (Extract)it.next();
          immediateGeneralizer.examples.remove(x);
        }
        if (!Significance.isSignificant(examples.size(), immediateGeneralizer.examples.size(), immediateGeneralizer.lookupProbability(), TokenTypeNode.alpha)) { 
          Informant.debug("Pruning " + immediateGeneralizer);
          children.remove(immediateGeneralizer); 
        }
      }
    }
  }


  /**
   * For each type in preorder, candidate examples come from the nearest kept ancestor type if
   * there is one, else from all of this node's examples, so CAPS only sees examples that ALPHA
   * already took.
   */
  public void deriveNewChildrenFromTokenTypes() { 
    Iterator ttnIt = TokenTypeNode.getTopDownIterator();
    while (ttnIt.hasNext()) { 
      TokenTypeNode childTokenType = (TokenTypeNode)ttnIt.next();
      Informant.debug("in walk::::::" + childTokenType);
      PatternNode newChild = new PatternNode();
      newChild.tokenType = childTokenType;
      PatternNode immediateGeneralizer = newChild.getImmediateGeneralizer(children);
      List candidateExamples = null;
      if (immediateGeneralizer != null) 
        candidateExamples = immediateGeneralizer.examples; 
      else 
        candidateExamples = examples;
      Iterator pxIt = candidateExamples.iterator();
      while (pxIt.hasNext()) {
        Extract example = (Extract)pxIt.next();
        Token exampleToken = getTokenFromExample(example); 
        if ((exampleToken != null) && 
             childTokenType.satisfiesTokenType(exampleToken))
          newChild.examples.add(example);
      }
      // A type that matches none of the candidates is never tested or added.
      if (!newChild.examples.isEmpty())
        maybeAddNewChildToTree(newChild, immediateGeneralizer);
    }
  } 
  
  /**
   * Groups this node's examples by their token at this depth, using the map's key equality on
   * Token, drops small groups, and offers the rest as children with a type child as generalizer;
   * the significance step then removes each kept group's examples from that type child.
   */
  private void deriveNewChildrenFromCurrentTokens() { 
    List newChildCandidates = new ArrayList();
    HashMap newCandidatesMap = new HashMap();
    Informant.debug("In derive from current tokens");
    for (Iterator it = examples.iterator(); it.hasNext(); ) { 
      Extract example = (Extract)it.next();
      Token exampleToken = getTokenFromExample(example);
      Informant.debug("token: " + exampleToken);
      if (exampleToken == null) continue;
      PatternNode childNode = (PatternNode)newCandidatesMap.get(exampleToken);
      if (childNode == null) { 
        childNode = new PatternNode();
        childNode.token = exampleToken;
        childNode.examples = new LinkedList();
        newCandidatesMap.put(exampleToken, childNode);
        newChildCandidates.add(childNode);
      }
      childNode.examples.add(example);   
    } 
    
    for (Iterator it = newChildCandidates.iterator(); it.hasNext(); ) { 
      PatternNode pn = (PatternNode)it.next();
      if (pn.examples.size() <= PatternNode.SPECIFICITY_THRESHOLD) { 
        Informant.debug("Pruning using threshold: " + pn);
        it.remove();
      }
    } 


    for (Iterator it = newChildCandidates.iterator(); it.hasNext();) { 
      PatternNode childCandidate = (PatternNode)it.next(); 
      PatternNode immediateGeneralizer = null; 
      Token token = childCandidate.token;
      // Children are scanned from the front, so the most recently kept type that accepts the token
      // wins, e.g. CAPS over ALPHA for a capitalized word when both were kept.
      for (Iterator sibIt = children.iterator(); sibIt.hasNext();) { 
        PatternNode sibling = (PatternNode)sibIt.next();
        TokenTypeNode ttn = sibling.tokenType; 
        if ((ttn != null) && ttn.satisfiesTokenType(token)) { 
          immediateGeneralizer = sibling;
          break;
        }
      } 
      Informant.debug("add child: " + childCandidate + " " + immediateGeneralizer);
      maybeAddNewChildToTree(childCandidate, immediateGeneralizer);
    } 
  }
  
  /**
   * Type children are derived first so token children can find a type generalizer. Recursion ends
   * where no child passes, at the latest where no example is long enough to have a token at this
   * depth.
   */
  public void createPatternSubtree() {  
    deriveNewChildrenFromTokenTypes();
    deriveNewChildrenFromCurrentTokens(); 
    
    for (Iterator it = children.iterator(); it.hasNext(); ) { 
      PatternNode child = (PatternNode)it.next();
      child.createPatternSubtree();
    }
  }
  
  /**
   * Copies the list so that removing examples during the build leaves the caller's list untouched.
   */
  public static PatternNode createPatternTree(List theExamples) { 
    PatternNode rootNode = new PatternNode();
    LinkedList examples = new LinkedList();
    for (Iterator it = theExamples.iterator(); it.hasNext(); ) 
      examples.add(it.next());
    rootNode.examples = examples;
    rootNode.depth = 0;
    rootNode.createPatternSubtree(); 
    return rootNode;
  }

  /**
   * Appends this node's token, or its type when no token is set, to trail, and a leaf adds a copy
   * as a pattern. An inner node also adds one when the examples its children did not take are
   * significant against parent's count: 10 examples with children holding 6 and 3 test 1. Each
   * child gets its own copy of trail.
   */
  private void helpExtractPatterns(LinkedList trail, PatternNode parent, List patterns) { 
    if (token == null) 
      trail.addLast(tokenType); 
    else 
      trail.addLast(token);          
    if (children.isEmpty()) { 
      patterns.add(trail.clone());
      return; 
    }
    int n = examples.size(); 
    for (Iterator it = children.iterator(); it.hasNext(); ) 
      n -= ((PatternNode)it.next()).examples.size();
    if (Significance.isSignificant(parent.examples.size(), n, lookupProbability(), TokenTypeNode.alpha))
      patterns.add(trail.clone());
    for (Iterator it = children.iterator(); it.hasNext(); ) {
      PatternNode child = (PatternNode)it.next(); 
      LinkedList childTrail = (LinkedList)trail.clone();
      child.helpExtractPatterns(childTrail, this, patterns);
    }
    trail.removeLast();
  }

  /**
   * Prints this subtree depth-first, each node's children wrapped in CHILDREN markers.
   */
  public void write() {
    System.out.println("Token: " + token);
    System.out.println("type: " + tokenType);
    if ((children != null) && !children.isEmpty()) {
      System.out.println("<CHILDREN>");
      for (Iterator i = children.iterator(); i.hasNext(); ) {
        PatternNode child = (PatternNode)i.next();
        child.write();
      }
      System.out.println("</CHILDREN>");
    }
  }
  
  /**
   * Each trail starts at a child of this node, which is passed as their parent, so this node's own
   * token or type is in no pattern.
   */
  public List extractPatterns() { 
    List patterns = new ArrayList();
    for (Iterator it = children.iterator(); it.hasNext(); ) { 
      PatternNode child = (PatternNode)it.next();
      child.helpExtractPatterns(new LinkedList(), this, patterns);  
    }  
    return patterns;
  }
}
