/*
 * Adds conversions between token indices and character offsets in the root text.
 */
package com.eldatra.learning.document;

public interface ElsyRootDoc extends ElsyDoc {
    public int ti2ci0( int  ti );
    public int ti2ci1( int  ti );
    public int ci2ti0( int  ci );
    public int ci2ti1( int  ci );
}
