/*
 * Wraps one list node so callers can read the token bounds of its computed markup and its page's
 * tokens; the node must have a computed markup, which getLists checks before building one.
 */
package com.eldatra.learning.stalker.markup;

import com.eldatra.tokenization.api.TokenList;

public class ListInfo {

    //================================================================
    // Private class members
    //================================================================
    private MarkupTreeNode  m_node;

    //================================================================
    // Constructors
    //================================================================
    public ListInfo(MarkupTreeNode node) {
        m_node = node;
    }

    //----------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------
    public String toString() {

        // Prints the bounds in brackets, followed by the node's own text, e.g. [4,9] and then the
        // node.
        return "[" + left() + "," + right() + "]" + m_node.toString(2);
    }

    public int left()  {

        // Read on every call, so the result follows the node's current computed markup.
        return m_node.getComputedMarkup().begin;
    }

    public int right() {

        return m_node.getComputedMarkup().end;
    }

    public TokenList  getTokens() {

        return m_node.getPageMarkup().getTokens();
    }
}
