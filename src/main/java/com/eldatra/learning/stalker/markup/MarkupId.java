/*
 * Wraps a tree node as a key: equality, hash code and text all defer to the node, so two ids match
 * exactly when their nodes are equal.
 */
package com.eldatra.learning.stalker.markup;

public class MarkupId
{
	private MarkupTreeNode m_node;
	
	public MarkupId(MarkupTreeNode node)
	{
		m_node = node;
	}
	
	public String toString()
	{
		return m_node.toString();
	}
	
	public boolean equals(Object obj)
	{
		if (! (obj instanceof MarkupId))
			return false;
		MarkupId other = (MarkupId) obj;
		return m_node.equals(other.m_node);
	}
	
	public int hashCode()
	{
		return m_node.hashCode();
	}
}
