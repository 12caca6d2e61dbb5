package com.eldatra.learning.stalker.markup;

/**
 * Looks up a child node either by name or by numeric id.
 */
public interface MarkupContainer {
    
    /**
     * @param name  for named element
     */
	public abstract MarkupTreeNode getNamedMarkup(String name);

    /**
     * @param id  for index element
     */
	public abstract MarkupTreeNode getIndexedMarkup(int id);
}
