/*
 * Predicate listNodes applies to choose which tree nodes get collected.
 */
package com.eldatra.learning.stalker.markup;

public interface MarkupTreeNodeFilter
{
	public boolean accept(MarkupTreeNode node);
}
