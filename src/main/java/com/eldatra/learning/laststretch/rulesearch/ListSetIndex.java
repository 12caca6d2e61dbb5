/*
 * Appends each given list to an internal list kept in insertion order; add() is its only
 * operation.
 */
package com.eldatra.learning.laststretch.rulesearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListSetIndex {
    private Map m_index = new HashMap();

    private List m_lists = new ArrayList();

    public ListSetIndex() {
    }

    public void add(List l) {
        m_lists.add(l);
    }
}
