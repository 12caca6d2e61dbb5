package com.eldatra.learning.automaticmarkup;

import com.eldatra.common.informant.Informant;
import com.eldatra.common.util.misc.Fetch;
import com.eldatra.tokenization.api.Token;
import com.eldatra.tokenization.impl.BasicTokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Generates {@link Extract}s on test pages by learning starting and ending
 * {@link PatternNode} patterns from legacy extracts and applying them to the test pages.
 */

public class DataPro {

    /**
     * Overwritten on every call to generateTestExtractsUsingDataProPatterns that has legacy
     * extracts.
     */
    public static HashMap probabilitiesTable;


    // Returns a List with two entries: the first entry is the set of starting patterns,
    // the second entry is the set of ending patterns.

    private static List generateStartingAndEndingPatterns(List legacyExtracts) {

        // Build the pattern tree 
        PatternNode startingTree = PatternNode.createPatternTree(legacyExtracts);
        Informant.debug("PatternTree::::");

        if (Fetch.isInDevelopmentMode()) {
            startingTree.write();
        }

        Informant.debug("End Tree:::::::");
        // Extract all patterns from tree 
        List startingPatterns = startingTree.extractPatterns();
        Informant.debug(":::::STARTING PATTERNS:::" + startingPatterns);

        PatternNode endingTree = null;

        // Set the static backwards flag to true so that we get a pattern tree built in reverse order
        try {
            // createPatternTree reads this static flag. The finally block restores it even if
            // building the tree throws, so later forward trees are not built reversed.
            PatternNode.backwards = true;
            endingTree = PatternNode.createPatternTree(legacyExtracts);
        }
        finally {
            // Ensure that we set backwards back to false so the next tree gets built in the correct order
            PatternNode.backwards = false;
        }

        // Extract all patterns from tree 
        List endingPatterns = endingTree.extractPatterns();
        Informant.debug(":::::ENDING PATTERNS:::" + endingPatterns);

        List result = new ArrayList();
        result.add(startingPatterns);
        result.add(endingPatterns);
        return result;

    }  // end of generateStartingAndEndingPatterns




    // Given a pattern and a page, collect the offsets at which the pattern matches.
    // When backwards is set, the pattern is matched against the reversed token list and
    // the offsets are mapped back to forward positions.


    private static void applyOnePatternToPage(TokenizableDocument page, List pattern, boolean backwards,
                                              Set collectedPositions, TokenizationContext tokenizationContext) {


        // The reversal below goes through this clone, not through the list that getTokenList
        // returned.
        BasicTokenList tokenList = (BasicTokenList) page.getTokenList(tokenizationContext).clone();
        int pageLength = tokenList.size();
        int patternLength = pattern.size();

        if (backwards) {
            Informant.debug("in apply one");
            Informant.debug("tokenlist: " + tokenList + " " + pageLength);
            Collections.reverse(tokenList.toList());
        }


        for (int i = 0; i < pageLength; i++) {


            // Match the pattern at consecutive token indices in the page's token list.

            if (pageLength - i < patternLength) 
                return;                            

            boolean patternMatches = true;
            for (int j = 0; j < patternLength; j++) {
                Token token = tokenList.getToken(i+j);
                Object tokenOrType = pattern.get(j);
                if (tokenOrType instanceof Token) {
                    // Literal tokens come from the legacy extracts, so an equal page token matches.
                    if (! token.equals(tokenOrType)) {
                        patternMatches = false;
                        break;
                    }
                }
                else if (! ((TokenTypeNode) tokenOrType).satisfiesTokenType(token)) {
                    patternMatches = false;
                    break;
                }
            }  // end j loop
            if (patternMatches) {
                int final_pos = i;

                if (backwards) {
                    // A match starting at reversed index i ends at forward index size - 1 - i.
                    // With 10 tokens, a match at i = 2 gives 7, the last token of the extract in
                    // page order.
                    final_pos = tokenList.size()-i-1;
                }
                Integer position = new Integer(final_pos);
                collectedPositions.add(position);
            }
        }  // end i loop
    }   // end of applyOnePatternToPage




    private static Set applyPatternsToPage(TokenizableDocument page, List patterns, boolean backwards,
                                           TokenizationContext tokenizationContext) {

        // A HashSet, so a position matched by several patterns is kept once.
        Set positions = new HashSet();
        java.util.Iterator it = patterns.iterator();
        while (it.hasNext()) {
            applyOnePatternToPage(page, (List) it.next(), backwards, positions, tokenizationContext);
        }  // end listOfPattterns while loop
        return positions;
    }  // end of applyPatternsToPage




    // PossiblyCollectTestExtract constructs a test extract and collects it if it's legal.

    private static void possiblyCollectTestExtract
                         (TokenizableDocument page, int startingPosition, int endingPosition, int minLength, int maxLength, 
                          List collectedExtracts, TokenizationContext tokenizationContext) {

        // Generate a new extract and add it to the extracts list if it satisfies the 
        // length constraints.  Duplicates are not checked.

        int length = endingPosition - startingPosition + 1;
        // Both positions are inclusive: a start of 4 and an end of 6 give a length of 3.
        if ((length < minLength) || (length > maxLength))
            return;

        Extract extract = new Extract(page, startingPosition, length, tokenizationContext);

        collectedExtracts.add(extract);
    }  // end of possiblyCollectTestExtract




    // Sorts the extracts by offset and returns a list in which each extract e1 appears once
    // for every extract (itself included) whose span lies within e1's span.
    private static List mergeExtracts(List extracts){
        Informant.debug("in merge");
        List retVal = new Vector();

        Collections.sort(extracts, new Comparator() {
                @Override
                public int compare(Object o1, Object o2){
                    Extract e1 = (Extract) o1;
                    Extract e2 = (Extract) o2;


                    if(e1.offsetInPage < e2.offsetInPage){
                        return -1;
                    }
                    else if(e1.offsetInPage == e2.offsetInPage){
                        return 0;
                    }
                    else{
                        return 1;
                    }
                }});                            

        List extracts2 = new Vector(extracts);

        for(Iterator i = extracts.iterator(); i.hasNext();){
            Extract e1 = (Extract)i.next();

            int start = e1.offsetInPage;
            int end = start + e1.lengthOfExtract;

            for(Iterator j = extracts2.iterator(); j.hasNext();){

                Extract e2 = (Extract)j.next();

                int start2 = e2.offsetInPage;
                int end2 = start2 + e2.lengthOfExtract;

                // end is exclusive, one past the last token.
                if( start <= start2 && end >= end2){
                    retVal.add(e1);
                    Informant.debug("e1: " + e1);
                }
            }
        }


        return retVal;
    }


    private static void collectTestExtractsForOnePage
                           (TokenizableDocument page, List pairOfPatternSets, int minLength, int maxLength, 
                            List extracts, TokenizationContext tokenizationContext) {

        List startingPatterns = (List) pairOfPatternSets.get(0);
        List endingPatterns = (List) pairOfPatternSets.get(1);

        Set startingLocations = applyPatternsToPage(page, startingPatterns, false, tokenizationContext);
        Set endingLocations = applyPatternsToPage(page, endingPatterns, true, tokenizationContext);
        java.util.Iterator sIt = startingLocations.iterator();
        while(sIt.hasNext()) {
            int startPosition = ((Integer) sIt.next()).intValue();
            java.util.Iterator eIt = endingLocations.iterator();
            while (eIt.hasNext()) {
                int endPosition = ((Integer) eIt.next()).intValue();
                // An end before the start is skipped; equal positions give a one-token extract.
                if (startPosition > endPosition)
                    continue;
                possiblyCollectTestExtract(page, startPosition, endPosition, minLength, maxLength, 
                                           extracts, tokenizationContext);
            }
        }
    }  // end of collectTestExtractsForOnePage








    // GenerateTestExtractsUsingDataProPatterns returns a List of Extract objects
    // discovered from the given testPages and the existing legacyExtracts.

    public static List generateTestExtractsUsingDataProPatterns
                                (List testPages, List legacyExtracts, TokenizationContext tokenizationContext) {


        // Returns early, before the probabilities table or any patterns are computed.
        if (legacyExtracts.size() == 0) {
            return new ArrayList();
        }

        // Computed over the test pages, replacing the table from any earlier call.
        probabilitiesTable = Probability.computeProbabilities(TokenTypeNode.getNode("TOP"), testPages, tokenizationContext);

        // Extract starting and ending patterns from the existing legacy extracts.
        // GenerateStartingAndEndingPatterns returns a pair of lists.

        List pairOfPatternSets = generateStartingAndEndingPatterns(legacyExtracts);


        // We restrict the testExtracts to lengths within one standard deviation
        // of the mean length of the legacyExtracts.

        double mean = 0.0;
        java.util.Iterator it = legacyExtracts.iterator();
        while (it.hasNext()) {
            int length = ((Extract) it.next()).size();
            mean += length;
        }
        // Worked example: sizes 3, 5 and 7 give a mean of 5.
        mean /= legacyExtracts.size();
        double variance = 0.0;
        java.util.Iterator legIt = legacyExtracts.iterator();
        while(legIt.hasNext()) {
            double diff = ((Extract) legIt.next()).size() - mean;
            variance += diff * diff;
        }
        // Divides by n - 1: (4 + 0 + 4) / 2 = 4 for the example above. A single extract's 0 is
        // divided by 1, so only its own length is allowed.
        variance /= Math.max(legacyExtracts.size() - 1, 1);
        // From here on this variable holds the standard deviation: 2 in the example.
        variance = Math.sqrt(variance);
        Informant.debug("mean: " + mean);
        Informant.debug("variance: " + variance);
        // Rounded bounds: the example allows lengths 3 to 7.
        int minLength = (int) Math.round(mean - variance);
        int maxLength = (int) Math.round(mean + variance);
        List extracts = new ArrayList();
        java.util.Iterator pageIt = testPages.iterator();
        while (pageIt.hasNext()) {


            collectTestExtractsForOnePage((TokenizableDocument) pageIt.next(), pairOfPatternSets, 
                                          minLength, maxLength, extracts, tokenizationContext);
        }

        // Set the itemNode of each new DataPro-generated extract to that of 
        // the first given legacyExtract.

        Extract sampleLegacyExtract = (Extract) legacyExtracts.get(0);
        java.util.Iterator extractIt = extracts.iterator();

        while (extractIt.hasNext()) {
            ((Extract) extractIt.next()).itemNode = sampleLegacyExtract.itemNode;
        }

        return extracts;

    }  // end of generateTestExtractsUsingDataProPatterns


}  // end of class DataPro
