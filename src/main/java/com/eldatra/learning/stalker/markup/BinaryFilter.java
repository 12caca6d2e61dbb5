/*
 * Joins two node filters with a short-circuit AND, so nested instances can chain any number of
 * conditions.
 */
package com.eldatra.learning.stalker.markup;

/**
 *
 * Used to combine MarkupTreeNodeFilters an arbitrary number of times
 *
 */
public class BinaryFilter implements MarkupTreeNodeFilter {

    private MarkupTreeNodeFilter m_first;
    private MarkupTreeNodeFilter m_second;

    public BinaryFilter(MarkupTreeNodeFilter  first, MarkupTreeNodeFilter second) {
        m_first = first;
        m_second = second;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.eldatra.learning.stalker.markup.MarkupTreeNodeFilter#accept(com.eldatra.learning.stalker.markup.MarkupTreeNode)
     */
    public boolean accept(MarkupTreeNode node) {
        // The second filter sees a node only when the first accepts it, which keeps side-effecting
        // filters, such as the training-case collectors, limited to nodes that pass the first
        // test.
        if(m_first.accept(node)) {
            return m_second.accept(node);
        }
        else {
            return false;                
        }
    }
}
