/*
 * Concrete tree node whose type is fixed at construction. Item nodes also carry their extract,
 * which display prints on an extra indented line.
 */
package com.eldatra.learning.automaticmarkup;

import java.util.Iterator;

public class OrdinaryMarkupNode extends MarkupNode
{
	public OrdinaryMarkupNode( String type )
	{
		nodeType = type;
	}

	public Extract                        itemExtract;


	public void displayOneNode( int depth )
	{
		super.displayOneNode( depth );
		if( "item".equals( nodeType ) )
		{
			System.out.println();
			indent( depth + 1 );
			System.out.print( "Test extract:  " );
			System.out.print( itemExtract );
		}
	}


	/**
	 * Returns the page of the first item node, in depth-first order, that has an extract, or null.
	 */
	public TokenizableDocument getPage()
	{
		for( Iterator nodeIt = collectItemNodes().iterator(); nodeIt.hasNext(); )
		{
			OrdinaryMarkupNode itemNode = (OrdinaryMarkupNode)nodeIt.next();
			if( itemNode.itemExtract != null )
			{
				return itemNode.itemExtract.page;
			}
		}
		return null;
	}
}
