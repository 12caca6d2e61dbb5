/*
 * Describes one list row by its token list, list id, index, token range and enclosing parent
 * range. The constructor rejects a null range, but the parent range is not checked. isOneBefore
 * tells whether another row directly follows this one in the same list.
 */
package com.eldatra.learning.stalker.markup;

import com.eldatra.learning.stalker.core.Range;
import com.eldatra.tokenization.api.TokenList;

public class RowInfo
{
	private TokenList m_tokens;
	private Object m_listId;
	private int m_index;
	private Range m_range;
	private Range m_parentRange;
	
	public RowInfo(TokenList tokenList, Object listId, int index,
		Range range, Range parentRange)
	{
		if (range == null)
			throw new IllegalArgumentException("null range not allowed");
		
		m_tokens = tokenList;
		m_listId = listId;
		m_index = index;
		m_range = range;
		m_parentRange = parentRange;
	}
	
	public Object getListId()
	{
		return m_listId;
	}
	
	/**
	 * Both rows must have equal list ids. Indices 2 then 3 give true. A negative index never
	 * precedes anything, so -1 then 0 gives false.
	 */
	public boolean isOneBefore(RowInfo rowInfo)
	{
		if (! getListId().equals(rowInfo.getListId()))
			return false;
			
		return (m_index >= 0 && m_index + 1 == rowInfo.m_index);
	}
	
	public TokenList getTokens()
	{
		return m_tokens;
	}
	
	public int left()
	{
		return m_range.begin;
	}
	
	public int right()
	{
		return m_range.end;
	}
	
	/**
	 * These read the parent range, so they need one to have been given.
	 */
	public int parentLeft()
	{
		return m_parentRange.begin;
	}
	
	public int parentRight()
	{
		return m_parentRange.end;
	}
	
	public String toString()
	{
		return m_listId.toString() + '[' + m_index + ']' + m_range;
	}
}
