/*
 * Holds one page's text, its tokens and the root of its markup tree. The root's user markup spans
 * every token, from index 0 to size-1. Named and indexed lookups are passed to the root.
 * computeMarkups must run before validateMarkup so rows have computed spans to compare. The two
 * tokenIndex methods map a character offset to a token index, differing in which neighbouring
 * token they pick.
 */
package com.eldatra.learning.stalker.markup;

import com.eldatra.learning.stalker.ect.EctPath;
import com.eldatra.learning.stalker.ect.EctPathPart;
import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageMarkup implements MarkupContainer
{
	private EctMarkup m_parent;
	private String m_contents;
	private TokenList m_contentTokens;
	private MarkupTreeNode m_impl;
	private String m_filename;
	
	public PageMarkup(TokenizationContext tokenizationContext,
			EctMarkup parent, String filename, String contents)
	{
		m_parent = parent;
		m_contents = contents;
		m_filename = filename;
		m_contentTokens = tokenizationContext.tokenize(contents);
		m_impl = new MarkupTreeNode(this);
		// For an empty page this gives the span [0,-1].
		m_impl.setUserMarkup(
			new Markup(0, m_contentTokens.size() - 1, null));
	}
	
	public int size()
	{
		return m_contentTokens.size();
	}
	
	public TokenList getTokens()
	{
		return m_contentTokens;
	}
	
	public String getContents()
	{
		return m_contents;
	}
	
	public MarkupTreeNode getNamedMarkup(String name)
	{
		return m_impl.getNamedMarkup(name);
	}
	
	public MarkupTreeNode getIndexedMarkup(int index)
	{
		return m_impl.getIndexedMarkup(index);
	}
	
	/**
	 * A lookup that lands at or past the token count is clamped to the last token.
	 */
	public int tokenIndexIncludeLeftSpace(int charIndex)
	{
		int tokenIndex = getTokens().tokenIndexFromCharIndex(charIndex);
		
		if (tokenIndex >= getTokens().size())
			tokenIndex = getTokens().size() - 1;
		
		return tokenIndex;
	}	
	
	/**
	 * If the offset lies before the found token's begin, for example offset 5 with a token
	 * starting at 7, it steps back one token.
	 */
	public int tokenIndexIncludeRightSpace(int charIndex)
	{
		int tokenIndex = getTokens().tokenIndexFromCharIndex(charIndex);
		
		if (tokenIndex < getTokens().size())
		{
			MatchableToken token =
				(MatchableToken) getTokens().getToken(tokenIndex);
			
			if (charIndex < token.getBegin())
				tokenIndex--;
		}
		else
			tokenIndex = getTokens().size() - 1;
			
		// Clamps to 0 when the step-back passes the first token or the page has no tokens.
		if (tokenIndex < 0)
			tokenIndex = 0;
			
		return tokenIndex;
	}	
	
	public void listNodes(MarkupTreeNodeFilter filter, List list)
	{
		m_impl.listNodes(filter, list);
	}
	
	protected void computeMarkups()
	{
		m_impl.computeBeginEnd();
	}
	
	List getMatchingNodes(EctPath ectPath)
	{
		ArrayList list = new ArrayList();
		
		if (ectPath.isEmpty())
			return list;
		
		if (ectPath.getHead().getType() != EctPathPart.ROOT)
			return list;
			
		return list;
	}
	
	String getFilename()
	{
		return m_filename;
	}
	
	/**
	 * Keeps only the final name part, dropping any directories.
	 */
	String getShortFilename()
	{
		File file = new File(m_filename);
		return file.getName();
	}
	
	/**
	 * Gathers every node in pre-order first, so errors accumulate in that visiting order.
	 */
	void validateMarkup(List errors)
	{
		List nodes = new ArrayList();
		listNodes(null, nodes);
		
		Iterator it = nodes.iterator();
		
		while (it.hasNext())
		{
			MarkupTreeNode node = (MarkupTreeNode) it.next();
			node.validateMarkup(errors);
		}
	}
	
	public String toString()
	{
		return m_impl.toString(0);
	}
}
