/*
 * Exposes grouped positions, a full position range and a [min, max] window.
 */
package com.eldatra.learning.core.stdalgo.suffixtree;

import java.util.Iterator;

public interface TokenMapModel {

    public Iterator iterator();

    public int maxPosition();

    public int getMin();

    public int getMax();
    
}
