package com.eldatra.learning.automaticmarkup;

import com.eldatra.common.informant.Informant;
import com.eldatra.tokenization.api.Token;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.BasicTokenList;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.classify.template.TokenListTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a run of tokens in one of two forms: a window (page, offsetInPage, lengthOfExtract) on a
 * TokenizableDocument, or a standalone TokenList. Every accessor checks localTokenList first, so
 * when it is set the page fields are ignored.
 */
public class Extract
{
	//	this class can be used as a handle to a sub-sequence on a TokenizableDocument:
	public TokenizableDocument             page;
	public int                             offsetInPage;
	public int                             lengthOfExtract;

	//	or as first-class object containing the sequence of Tokens:
	private TokenList                      localTokenList;


	//	when the Extract is a test extract this contains its FeatureVector:
	public FeatureVector                   featureVector;
	private double                         score;


	//	when the Extract is a legacy Extract this contains the item-node it came from:
	public MarkupNode                      itemNode;
	private Extract                        matchingLegacyExtract;

	//  this needs to be moved out of here
	private static TokenizationContext m_tokenizationContext;

	/**
	 * Shared sentinel with an empty token list and no page, so that it prints like the extracts
	 * around it.
	 */
	public static final Extract END_OF_ROW = new Extract( new BasicTokenList() );

	public Extract()
	{
	}

	//  this constructor is constructing an Extract out of raw data.
	//  needs a page, offset, length and pretty much always a tokenizationContext
	//  may want to factor out the tokenizationContext at some point,
	//  however many methods (like .tokenize) only work through TokenizableDocument
	public Extract( TokenizableDocument aPage, int offset, int length,
	                TokenizationContext tokenizationContext )
	{
		page = aPage;
		offsetInPage = offset;
		lengthOfExtract = length;
		// This writes a static field, so the most recent constructor call decides the context that
		// every ExtractIterator uses.
		m_tokenizationContext = tokenizationContext;
	}

	//	this constructor is constructing an uninstalled Extract directly from a pre-tokenized TokenList:
	// (pretty weird, could eliminate)
	public Extract( TokenList tokenList )
	{
		localTokenList = tokenList;
	}


	//	this constructor is constructing an uninstalled Extract on-the-fly from a string:
	//	would be nice to get rid of tokenizationContext parameter by adding one to TokenList interface
	public Extract( String aString, TokenizationContext tokenizationContext )
	{
		m_tokenizationContext = tokenizationContext;
		// Tokenizes at once and also replaces the class-wide context; offsetInPage stays 0 for
		// such extracts.
		localTokenList = m_tokenizationContext.tokenize( aString );
	}


	public String toString()
	{
		if( localTokenList != null )
		{
			return localTokenList.toString() + "{" + offsetInPage + "}";
		}

		// A page-backed extract prints each token text followed by a space, then "{offset}".
		// removeDuplicateExtracts uses this string as its key, so equal tokens at the same offset
		// count as duplicates even when the pages differ.
		String theString = "";
		Iterator it = iterator();
		while( it.hasNext() )
		{
			Token token = (Token) it.next();
			theString += token.getText() + " ";
		}
		return theString + "{" + offsetInPage + "}";
	}


	public Iterator iterator()
	{
		if( localTokenList != null )
		{
			return localTokenList.iterator();
		}
		return new ExtractIterator( this );
	}


	/**
	 * Walks page tokens from offsetInPage up to offsetInPage+lengthOfExtract, stopping at the page
	 * end. For example, offset 5 and length 3 on a 7-token page yields only tokens 5 and 6.
	 */
	private class ExtractIterator implements Iterator
	{
		TokenList pageTokenList;
		int cursorPosition;
		int lastPositionPlusOne;

		private ExtractIterator( Extract extract )
		{
			pageTokenList = extract.page.getTokenList( m_tokenizationContext );
			cursorPosition = extract.offsetInPage;
			lastPositionPlusOne = extract.offsetInPage + extract.lengthOfExtract;
		}

		public Object next()
		{
			// Past the page end this returns null instead of throwing NoSuchElementException.
			if( cursorPosition >= pageTokenList.size() )
			{
				return null;
			}
			return pageTokenList.getToken( cursorPosition++ );
		}

		public boolean hasNext()
		{
			return cursorPosition < lastPositionPlusOne && cursorPosition < pageTokenList.size();
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}


	public Token get( int index )
	{
		if( localTokenList != null )
		{
			return localTokenList.getToken( index );
		}

		// The index is relative to the extract and is not checked against lengthOfExtract.
		return page.get( index + offsetInPage );
	}


	public int size()
	{
		if( localTokenList != null )
		{
			return localTokenList.size();
		}

		// This returns the declared length, which can be more than the iterator yields when the
		// window runs off the page.
		return lengthOfExtract;
	}


	public static Comparator getComparatorByOffset()
	{
		// Orders by offset, then by length with the shorter first; the page is not compared. For
		// example, (3,2) comes before (3,4), which comes before (5,1).
		return new Comparator()
			{
				public int compare( Object o1, Object o2 )
				{
					int o1Offset = ((Extract)o1).offsetInPage;
					int o2Offset = ((Extract)o2).offsetInPage;
					if( o1Offset == o2Offset )
					{
						int o1Length = ((Extract)o1).lengthOfExtract;
						int o2Length = ((Extract)o2).lengthOfExtract;
						return o1Length - o2Length;	//if tie: shorter first
					}
					else
					{
						return o1Offset - o2Offset;
					}
				}
			};
	}

	/**
	 * Score is 1.0 when the matched legacy extract comes from the same document id, 0.01 when it
	 * comes from another document, and 0.0 when there is no match or either id is null. It needs
	 * matchingLegacyExtract to be set first.
	 */
	public void computeScore()
	{
		score = 0.0;
		if( matchingLegacyExtract == null )
		{
			return;
		}

		TokenizableDocument legacyPage = matchingLegacyExtract.page;
		if( legacyPage == null ||
			legacyPage.getDocumentId() == null     ||
			page.getDocumentId() == null          )
		{
			return;
		}

		if( page.getDocumentId().equals( legacyPage.getDocumentId() ) )
		{
			score = 1.0;
		}
		else
		{
			score = 0.01;
		}
	}


	public static void injectEndOfRowTokens( TokenizableDocument page, List extracts )
	{
	}

	public static boolean notEnoughExtracts(List testExtracts) {
		// always true for now, so DataPro extracts are always added
		return true;
	}
	/**
	 * Keeps the first extract for each toString value and preserves order. It removes the rest in
	 * place, so the list must support Iterator.remove.
	 */
	public static void removeDuplicateExtracts(List testExtracts) {
	  	HashMap hm = new HashMap();
		Iterator test_iter = testExtracts.iterator();
		while (test_iter.hasNext()) {
			Extract e = (Extract)test_iter.next();
			if (hm.containsKey(e.toString())) {
				test_iter.remove();
			} else {
			    hm.put(e.toString(), new Integer(1));
			}
		}
	}

	/**
	 * Collects exact matches and DataPro matches, drops duplicates, computes feature vectors,
	 * clusters them over feature subsets, and returns the best-scoring cluster. It returns null
	 * when there are no clusters.
	 */
	public static ExtractList generateTestExtracts( List legacyExtracts, List testPages, TokenListTemplate template, TokenizationContext tokenizationContext )
	{
		// *try* to add datapro extracts as well
			Informant.debug("in generate toplevel");
			List testExtracts = generateExactMatchTestExtracts( testPages, legacyExtracts, tokenizationContext );
			if (notEnoughExtracts(testExtracts)) {
			  testExtracts.addAll(DataPro.generateTestExtractsUsingDataProPatterns(testPages, legacyExtracts, tokenizationContext));
			  removeDuplicateExtracts(testExtracts);
			}

			//***************************************************************************
			// Feature vector computation
			//***************************************************************************
			Informant.debug( "testExtracts: " + testExtracts );
			int targetClusterSize = legacyExtracts.size();
			// This also sets each extract's featureVector and score. Clustering and
			// testExtractListScore read featureVector, so this step must come first.
			List allFeatureVectors = FeatureVector.computeAllFeatureVectors( testExtracts, template, tokenizationContext );
			Informant.debug( "allFeatureVectors: " + allFeatureVectors );
			List allClusters = FeatureVector.getAllClusters( testExtracts, allFeatureVectors, targetClusterSize );
			Informant.debug( "allClusters: " + allClusters );

			//***************************************************************************
			// Now just find the 'cluster' with the highest score
			// That will be the final test extraction
			//***************************************************************************
			Informant.debug( "::::::SCORING CLUSTERS FROM WINNING SET:::::::" );
			ExtractList bestCluster = null;
			double bestScore = -1;
			for( Iterator clIt = allClusters.iterator(); clIt.hasNext(); )
			{
				ExtractList cluster = (ExtractList)clIt.next();
				// clean up: should be REMOVABLE in benefit of a Cluster datatype
				cluster.removeDuplicateExtracts();

				double myScore = 0.0;
				{
					myScore = cluster.testExtractListScore();

					Informant.debug( "::::::::" + cluster + ":" + myScore );

					// The comparison is strict, so on a tie the earlier cluster wins. Clusters
					// scoring -1 or lower are never chosen.
					if( myScore > bestScore )
					{
						bestCluster = cluster;
						bestScore = myScore;
					}
				}
			}

			return bestCluster;
	}


	/**
	 * Adds an extract only if every legacy token equals the page token at the same relative
	 * position before the page ends. For example, a 3-token legacy extract at offset 10 needs page
	 * tokens 10, 11 and 12 to match.
	 */
	private static void helpGenerateExactMatchTestExtracts( TokenizableDocument testPage, Extract legacyExtract, int offsetInTestPage, List testExtractCollection, TokenizationContext tokenizationContext )
	{
		TokenList pageTokenList = testPage.getTokenList( tokenizationContext );
		for( int j=0,k=offsetInTestPage;j<legacyExtract.size();++j,++k )
		{
			if( k >= pageTokenList.size() || !legacyExtract.get(j).equals(pageTokenList.getToken(k)) )
			{
				return;
			}
		}

		Extract newExtract = new Extract( testPage, offsetInTestPage, legacyExtract.size(), tokenizationContext );
		// This link is what lets computeScore compare document ids later.
		newExtract.matchingLegacyExtract = legacyExtract;
		newExtract.itemNode = legacyExtract.itemNode;
		testExtractCollection.add( newExtract );
		Informant.debug( newExtract );
	}


	/**
	  * This will produce an exact-match test extraction for each test page that contains an instance
	  * identical to a legacy example of the information.
	 **/
	private static List generateExactMatchTestExtracts( List testPages, List legacyExtracts, TokenizationContext tokenizationContext )
	{
		Informant.debug( "Input to 'generateExactMatchTestExtracts':" );
		Informant.debug( "     testPages: " + testPages );
		// The legacy list is logged only when it has fewer than 10 entries, to keep the log short.
		if( legacyExtracts.size() < 10 )
		{
			Informant.debug( "     legacyExtracts: " + legacyExtracts );
		}
		ArrayList newTestExtracts = new ArrayList();
		for( Iterator tpIt = testPages.iterator(); tpIt.hasNext(); )
		{
			//for each test page
			TokenizableDocument testPage = (TokenizableDocument)tpIt.next();
			TokenList testPageTokenList = testPage.getTokenList( tokenizationContext );

			// Cache of first-token positions on this page. It is rebuilt for each page because
			// offsets only hold within one page, and it depends on Token equals and hashCode
			// agreeing.
			HashMap tokenLocationsMap = new HashMap();

			//for each legacy example
			for( Iterator legIt = legacyExtracts.iterator(); legIt.hasNext(); )
			{
				Extract legacyExtract = (Extract)legIt.next();

				// Empty legacy extracts have no first token; they are removed from the caller's
				// list, which is changed in place.
				if( legacyExtract.size() == 0 )
				{
					legIt.remove();
					continue;
				}

				//find the locations in the test page of the first token
				Token firstLegacyToken = legacyExtract.get(0);

				List tokenLocations = (List)tokenLocationsMap.get( firstLegacyToken );
				if( tokenLocations != null )
				{
					//already encountered this token -- known locations now
					for( Iterator it = tokenLocations.iterator(); it.hasNext(); )
					{
						int offset = ((Integer)it.next()).intValue();
						helpGenerateExactMatchTestExtracts( testPage, legacyExtract, offset, newTestExtracts, tokenizationContext );
					}
					// The offsets are already cached, so the page scan below is skipped.
					continue;
				}

				List listOfLocations = new ArrayList();
				// The list is stored before the scan, so a token that never occurs is cached as an
				// empty list and is not scanned for again.
				tokenLocationsMap.put( firstLegacyToken, listOfLocations );
				//for each token on the test page -- see if any match the first token of this legacy example
				for( int i=0; i<testPageTokenList.size(); ++i )
				{
					Token tpCursorToken = testPageTokenList.getToken(i);
					if( firstLegacyToken.equals( tpCursorToken ) )
					{
						helpGenerateExactMatchTestExtracts( testPage, legacyExtract, i, newTestExtracts, tokenizationContext );
						listOfLocations.add( new Integer(i) );
					}
				}
			}
		}

		return newTestExtracts;
	}
}
