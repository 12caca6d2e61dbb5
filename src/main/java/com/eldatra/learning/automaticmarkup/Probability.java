/*
 * Turns token counts into relative frequencies keyed by both tokens and TokenTypeNodes, and looks
 * them up. Each token occurrence adds one to its own entry and one to every type node that accepts
 * it; the counts are then divided by the number of occurrences. computeFromExtracts reads tokens
 * from Extracts, and computeProbabilities tokenizes documents with the given context; both return
 * a new table.
 */
package com.eldatra.learning.automaticmarkup;

import com.eldatra.tokenization.api.Token;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class Probability {
  
  /**
   * Counts are held as Doubles so the same map can later be divided in place; a missing key starts
   * at 1.
   */
  private static void incrementStoredProbability(HashMap hm, Object key) { 
    Double bucket = (Double)hm.get(key);
    if (bucket == null) 
      bucket = new Double(1.0);
    else 
      bucket = new Double(bucket.doubleValue() + 1.0);
    hm.put(key, bucket);
  }
  
  /**
   * Walks the whole type tree without stopping at a failing node, so a child is counted even when
   * its parent rejects the token.
   */
  private static void computeTokenTypeProbabilities(TokenTypeNode node, Token token, HashMap probabilitiesTable) { 
    if (node.satisfiesTokenType(token)) 
      incrementStoredProbability(probabilitiesTable, node);
    for (Iterator it = node.children.iterator(); it.hasNext(); ) 
      computeTokenTypeProbabilities((TokenTypeNode)it.next(), token, probabilitiesTable);
  }
  
  public static HashMap computeFromExtracts(TokenTypeNode rootTokenType, List extracts) { 
    HashMap probabilitiesTable = new HashMap();
    
    int totalOccurrences = 0;
    for (Iterator xIt = extracts.iterator(); xIt.hasNext(); ) { 
      Extract extract = (Extract)xIt.next();      
      for (Iterator tIt = extract.iterator(); tIt.hasNext(); ) { 
        Token token = (Token)tIt.next();
        computeTokenTypeProbabilities(rootTokenType, token, probabilitiesTable);
        incrementStoredProbability(probabilitiesTable, token);
        totalOccurrences += 1;
      }
    }

    // Each count is divided by the number of token occurrences, so each entry is the share of
    // tokens that are that token or satisfy that type. Example: tokens "a" and "b" each count once
    // for ALPHANUM, once for ALPHA and once for themselves. The total is 2, so ALPHA gets 1 and "a"
    // gets 1/2. With no tokens the table is empty and no division runs.
    double divisor = totalOccurrences;
    for (Iterator it = probabilitiesTable.keySet().iterator(); it.hasNext(); ) { 
      Object key = it.next(); 
      Double bucket = (Double)probabilitiesTable.get(key);
      bucket = new Double(bucket.doubleValue()/divisor); 
      probabilitiesTable.put(key, bucket);
    }
    return probabilitiesTable;
  }

  /**
   * Same counting as computeFromExtracts, over the tokens that each TokenizableDocument yields for
   * tokenizationContext.
   */
  public static HashMap computeProbabilities(TokenTypeNode rootTokenType, List pages, 
      TokenizationContext tokenizationContext) { 
    HashMap probabilitiesTable = new HashMap();
    
    int totalOccurrences = 0;
    for (Iterator xIt = pages.iterator(); xIt.hasNext(); ) { 
      TokenizableDocument page = (TokenizableDocument)xIt.next();      
      for (Iterator tIt = page.getTokenList(tokenizationContext).iterator(); tIt.hasNext(); ) { 
        Token token = (Token)tIt.next();
        computeTokenTypeProbabilities(rootTokenType, token, probabilitiesTable);
        incrementStoredProbability(probabilitiesTable, token);
        totalOccurrences += 1;
      }
    }

    double divisor = totalOccurrences;
    for (Iterator it = probabilitiesTable.keySet().iterator(); it.hasNext(); ) { 
      Object key = it.next(); 
      Double bucket = (Double)probabilitiesTable.get(key);
      bucket = new Double(bucket.doubleValue()/divisor); 
      probabilitiesTable.put(key, bucket);
    }
    return probabilitiesTable;
  }


  /**
   * Returns 0.0 for any key never counted, such as a type no token satisfied; keys are matched by
   * the map's equality.
   */
  public static double lookupProbability(Object tokenOrTokenType, HashMap probabilitiesTable) {  
    Double bucket = (Double)probabilitiesTable.get(tokenOrTokenType);
    if (bucket == null) 
      return 0.0;
    else 
      return bucket.doubleValue();
  }

  
  
}
