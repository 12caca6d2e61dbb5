/*
 * Forms a tree of typed, named nodes linked through children and parent. display prints the
 * subtree depth-first to standard output, one indented line per node. collectItemNodes gathers
 * each node whose type is "item" without looking inside those nodes.
 */
package com.eldatra.learning.automaticmarkup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MarkupNode
{

	public MarkupNode()
	{
	}

	public String                         nodeType;
	public ArrayList                      children = new ArrayList();
	public MarkupNode                     parent;

	public String                         fieldName;

	/**
	 * Public and not final, so changing it alters the indentation of every display call.
	 */
	public static int                     INDENT_WIDTH = 4;

	public static void indent( int indents )
	{
		for( int i=0; i<indents * INDENT_WIDTH; ++i )
		{
			System.out.print( " " );
		}
	}

	public String toString()
	{
		return "Type: " + nodeType + "    Name: " + fieldName;
	}

	public void display()
	{
		display( 0 );
	}

	public void display( int depth )
	{
		displayOneNode( depth );
		System.out.println();

		if( children == null )
		{
			return;
		}

		for( Iterator it = children.iterator(); it.hasNext(); )
		{
			((MarkupNode)it.next()).display( depth + 1 );
		}
	}

	public void displayOneNode( int depth )
	{
		indent( depth );
		System.out.print( this );
	}

	public List collectItemNodes()
	{
		return collectItemNodes( new ArrayList() );
	}

	/**
	 * Appends into the given collector and returns that same list, so callers can keep
	 * accumulating across several trees.
	 */
	public List collectItemNodes( List collector )
	{
		if( "item".equals( nodeType ) )
		{
			collector.add( this );
		}
		else if( children != null )
		{
			for( Iterator it = children.iterator(); it.hasNext(); )
			{
				((MarkupNode)it.next()).collectItemNodes( collector );
			}
		}

		return collector;
	}

}
