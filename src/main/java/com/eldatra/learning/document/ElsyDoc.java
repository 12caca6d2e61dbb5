package com.eldatra.learning.document;

import com.eldatra.learning.core.common.BasicList;

import java.io.IOException;

/**
 * Token indices are relative to this document, and tiToRoot maps them to the root.
 */
public interface ElsyDoc extends BasicList {
 
    /**
     * May be slow.
     */
    String          getContents() throws IOException;

    /**
     * Get the root Doc of this ElsyDoc. 
     */
    ElsyRootDoc  getRoot();

    /**
     * Return a sub-document of this document. 
     */
    ElsyDoc      tiSubDoc( int ti0, int ti1 );

    /**
     * Given an index in the current ElsyDoc, return an index into the root ElsyDoc. 
     */
    int              tiToRoot( int  ti );

    /**
     * Return the token index of the first indexible token.
     */
    int              tiGet0();

    /**
     * Return the token index one past the last indexible token. 
     */
    int              tiGet1();

    /**
     * Return the name of this document. 
     */
    String          getFilename();

}
