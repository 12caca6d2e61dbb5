/*
 * Builds a small vector of context features for each extract (its template slot at the start
 * offset, the token before it and the token after it), then clusters extracts by which vectors
 * match. computeAllFeatureVectors attaches a vector to each extract. getAllClusters then repeats
 * the grouping once for each feature subset from a static powerset. Equality and hashing look only
 * at the features in the static in-use set, so computeClustersForOneFeatureSet sets that set first
 * and builds its maps under it.
 */
package com.eldatra.learning.automaticmarkup;

import com.eldatra.common.informant.Informant;
import com.eldatra.tokenization.api.Token;
import com.eldatra.tokenization.impl.BasicTokenList;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.classify.template.TemplateException;
import com.eldatra.wrap.classify.template.TokenListTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FeatureVector
{
	private static final int NUMBER_OF_FEATURES                     = 3;   // a number of features we'll define below
	private static final int TEMPLATE_SLOT_OFFSET                   = 0;   // feature 0 is "what is this token's slot ID in the template"
	private static final int BEFORE_TOKEN_OFFSET                    = 1;   // feature 1 is "what token precedes this one"
	private static final int AFTER_TOKEN_OFFSET                     = 2;   // feature 2 is "what token follows this one"
	private static final int IS_VISIBLE_OFFSET                      = 3;   // feature 3 is "is this token visible?"

	/**
	 * Indexed by the offset constants. The slot entry holds an Integer; the before and after
	 * entries hold a Token, or stay null when no neighbor exists.
	 */
	private Object[]                       features;

	/**
	 * Offsets, as Integer, that equals and hashCode consult. Null until the first grouping sets
	 * it, and afterwards left at the last set used.
	 */
	private static Set                     theFeaturesInUse;
	private static Powerset2               featurePowerset;

	/**
	 * Builds the powerset over feature offsets 0, 1 and 2 that getAllClusters walks; the
	 * visibility offset is not part of it.
	 */
	static
	{
		ArrayList features = new ArrayList();
		features.add( new Integer( TEMPLATE_SLOT_OFFSET ) );
		features.add( new Integer( BEFORE_TOKEN_OFFSET ) );
		features.add( new Integer( AFTER_TOKEN_OFFSET ) );
		featurePowerset = new Powerset2( features );
	}



	public FeatureVector()
	{
		features = new Object[NUMBER_OF_FEATURES];
	}

	public int getTemplateSlot()
	{
		return ((Integer)features[TEMPLATE_SLOT_OFFSET]).intValue();
	}

	public Integer getTemplateSlotAsInteger()
	{
		return ((Integer)features[TEMPLATE_SLOT_OFFSET]);
	}

	public void setTemplateSlot( int slotId )
	{
		features[TEMPLATE_SLOT_OFFSET] = new Integer( slotId );
	}

	public Token getBeforeToken()
	{
		return (Token)features[BEFORE_TOKEN_OFFSET];
	}

	public void setBeforeToken( Token token )
	{
		features[BEFORE_TOKEN_OFFSET] = token;
	}

	public Token getAfterToken()
	{
		return (Token)features[AFTER_TOKEN_OFFSET];
	}

	public void setAfterToken( Token token )
	{
		features[AFTER_TOKEN_OFFSET] = token;
	}

	public boolean isVisible()
	{
		// visibility is not tracked yet
		return true;
	}

	public void setIsVisible( boolean isVisible )
	{
		// visibility is not tracked yet
		return;
	}

	private static Set getFeaturesInUse()
	{
		return theFeaturesInUse;
	}

	private static void setFeaturesInUse( Set featureSet )
	{
		theFeaturesInUse = featureSet;
	}

	public String toString()
  {
    return "|FV|slot: " + getTemplateSlot()
                         + ", before: " + (getBeforeToken() == null ? null : getBeforeToken().getText())
                         + ", after: " + (getAfterToken() == null ? null : getAfterToken().getText());
  }

	/**
	 * Also stores the new vector on the extract itself. With offset 5 and length 3, the before
	 * token is page token 4 and the after token is page token 8. At offset 0, or when 8 reaches
	 * the page size, that neighbor stays null.
	 */
	public static FeatureVector computeFeatureVector( Extract extract, TokenListTemplate template, TokenizationContext tokenizationContext )
	{
		FeatureVector fv = new FeatureVector();
		extract.featureVector = fv;
		BasicTokenList pageTokenList = extract.page.getTokenList( tokenizationContext );
		try
		{
		  fv.setTemplateSlot( template.getSlotId( pageTokenList, extract.offsetInPage ) );
		}
		catch( TemplateException e )
		{
			// no slot could be determined for this offset
			fv.setTemplateSlot( -1 );
		}

		if( extract.offsetInPage > 0 )
		{
		  fv.setBeforeToken( pageTokenList.getToken( extract.offsetInPage - 1 ) );
		}

		int endingOffsetPlusOne = extract.offsetInPage + extract.lengthOfExtract;
		if( endingOffsetPlusOne < pageTokenList.size() )
		{
		  fv.setAfterToken( pageTokenList.getToken( endingOffsetPlusOne ) );
		}

		fv.setIsVisible( extract.page.isVisibleInPage( extract.offsetInPage ) );
		return fv;
	}

	/**
	 * Returns vectors in the same order as testExtracts and computes each extract's score
	 * alongside. Afterwards every extract has both a featureVector and a score.
	 */
	public static List computeAllFeatureVectors( List testExtracts, TokenListTemplate template, TokenizationContext tokenizationContext )
	{
		List allFeatureVectors = new ArrayList();
		for( Iterator it = testExtracts.iterator(); it.hasNext(); )
		{
			Extract extract = (Extract)it.next();
			computeFeatureVector( extract, template, tokenizationContext );
			allFeatureVectors.add( extract.featureVector );
			extract.computeScore();
		}
		return allFeatureVectors;
	}

	/**
	 * Sums the int values of Integer features and the hash codes of Token features in the in-use
	 * set; null features add nothing. Because it reads the static set, a vector's hash changes
	 * when that set changes, so a map keyed by vectors holds only under the set it was built with.
	 */
	public int hashCode()
	{
		int theHashCode = 0;
		for( Iterator it = getFeaturesInUse().iterator(); it.hasNext(); )
		{
			int offset = ((Integer)it.next()).intValue();
			Object feature = features[offset];
			if( feature instanceof Integer )
			{
			  theHashCode += ((Integer)feature).intValue();
			}
			else if( feature instanceof Token )
			{
			  theHashCode += ((Token)feature).hashCode();
			}
		}
		return theHashCode;
	}

	public boolean equals( Object object )
	{
		if( !(object instanceof FeatureVector) )
		{
			return false;
		}
		FeatureVector other = (FeatureVector)object;
		for( Iterator it = getFeaturesInUse().iterator(); it.hasNext(); )
		{
			int offset = ((Integer)it.next()).intValue();
			Object feature1 = features[offset];
			Object feature2 = other.features[offset];
			if( feature1 instanceof Integer )
			{
				if( !((Integer)feature1).equals( feature2 ) )
				{
					return false;
				}
			}
			else if( feature1 instanceof Token )
			{
				if( !((Token)feature1).equals( feature2 ) )
				{
					return false;
				}
			}
		}

		return true;
	}


	/**
	 * Maps each vector to the first vector equal to it under the in-use features, so all equal
	 * vectors share one representative key.
	 */
	private static HashMap computeFeatureVectorEquivalenceClasses( List featureVectors )
	{
		HashMap featureVectorMap = new HashMap();
		for( Iterator fvIt = featureVectors.iterator(); fvIt.hasNext(); )
		{
			FeatureVector fv = (FeatureVector)fvIt.next();
			FeatureVector equivalenceClass = (FeatureVector)featureVectorMap.get( fv );
			if( equivalenceClass == null )
			{
				featureVectorMap.put( fv, fv );
			}
		}

		return featureVectorMap;
	}

	/**
	 * Groups extracts into ExtractLists keyed by their vector's representative, in order of first
	 * appearance. With features {slot} only, extracts in slots 2, 5 and 2 give two clusters, of
	 * sizes 2 and 1. Each extract must already carry a featureVector.
	 */
	private static List computeClustersForOneFeatureSet( List testExtracts, List allFeatureVectors,	Set featureSet )
	{
		setFeaturesInUse( featureSet );
		HashMap featureVectorMap = computeFeatureVectorEquivalenceClasses( allFeatureVectors );

		HashMap clusterMap = new HashMap();
		List allClusters = new ArrayList();
		for( Iterator teIt = testExtracts.iterator(); teIt.hasNext(); )
		{
			Extract extract = (Extract)teIt.next();
			FeatureVector equivalenceClass = (FeatureVector)featureVectorMap.get( extract.featureVector );
			ExtractList matchingCluster = (ExtractList)clusterMap.get( equivalenceClass );
			if( matchingCluster == null )
			{
				matchingCluster = new ExtractList();
				clusterMap.put( equivalenceClass, matchingCluster );
				allClusters.add( matchingCluster );
			}
			matchingCluster.add( extract );
		}
		Informant.debug( "clusters for featureset: " + featureSet + "\n" + allClusters );
		return allClusters;
	}

	/**
	 * Mean member count: clusters of 2 and 4 give 3.0, and an empty set gives 0.
	 */
	private static double averageSizeOfCluster( List clusterSet )
	{
		double sum = 0.0;
		if( clusterSet.size() == 0 )
			return sum;
		for( Iterator it = clusterSet.iterator(); it.hasNext(); )
		{
			List cluster = (List)it.next();
			sum += cluster.size();
		}

		return sum / clusterSet.size();
	}

	/**
	 * Concatenates the clusters from every feature subset, so each extract appears in one returned
	 * cluster per subset processed.
	 */
	public static List getAllClusters( List testExtracts, List allFeatureVectors, int targetClusterSize )
	{
		ArrayList clusters = new ArrayList();
		// Cluster on every subset of features, from the largest subsets down to single features.
		for( int i = NUMBER_OF_FEATURES; i>0; --i )
		{
			for( Iterator it = featurePowerset.subsetsOfSize(i); it.hasNext(); )
			{
				Set featureSet = new HashSet( (List)it.next() );
				List currentClusterSet = computeClustersForOneFeatureSet( testExtracts, allFeatureVectors, featureSet );
				Informant.debug( "Set:::::: " + currentClusterSet );
				clusters.addAll( currentClusterSet );
			}
		}

		return clusters;
	}
}
