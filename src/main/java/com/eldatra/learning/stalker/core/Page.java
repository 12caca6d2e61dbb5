/*
 * Holds one page's identifier, its token list and its raw text, so a training set can pass the
 * page to the native trainer as bytes and to Java code as tokens.
 */
package com.eldatra.learning.stalker.core;

import com.eldatra.tokenization.api.TokenList;

/**
 *
 * contents and tokens of a single page in raw format for training
 *
 */
public class Page {

    //--------------------------------------------------------------
    // Private class members
    //--------------------------------------------------------------
    
    private String  m_id;
    private TokenList m_tokens;
    private String m_contents;

    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------
    public Page(String id, TokenList tokens, String contents) {
        m_tokens = tokens;
        m_contents = contents;
        m_id = id;

    }

    public byte[] getContents() {
        // Encodes the text with the platform default charset on each call, so every call returns a
        // new array.
        return m_contents.getBytes();
    }

    public String getContentsAsString() {
        return m_contents;
    }

    public TokenList  getTokens() {

        return m_tokens;
    }

    public String getId() {
        return m_id;
    }

}
