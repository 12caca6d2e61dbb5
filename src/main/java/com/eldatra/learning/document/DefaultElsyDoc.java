/*
 * Represents a text, taken from a file or a string, as a list of tokens produced by a
 * TokenizationContext, and loads both the text and the tokens lazily on first use, then caches
 * them. Token indices map to character offsets through each token's begin and text length, so a
 * token range can be cut back out of the text. Sub-documents are views over a token range of their
 * parent, and their indices are shifted by each range start up the chain until they reach the
 * root.
 */
package com.eldatra.learning.document;

import com.eldatra.common.util.javax.Files;
import com.eldatra.common.util.javax.Readers;
import com.eldatra.learning.core.common.BasicList;
import com.eldatra.tokenization.api.MatchableToken;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

public class DefaultElsyDoc implements ElsyRootDoc {
    /**
     * Each constructor sets only one of m_file and m_contents; getContents later caches the file
     * text in m_contents.
     */
    private File    m_file;
    private String  m_contents;

    private TokenizationContext  m_tokenizationContext;
    /**
     * Null until the first token access, then the cached token list; it stays null if tokenizing
     * throws.
     */
    private List                 m_tokens;

    public DefaultElsyDoc( final File  file, TokenizationContext  tokenizationContext ) {
        m_file = file;
        m_tokenizationContext = tokenizationContext;
    }

    public DefaultElsyDoc( final String  contents, TokenizationContext  tokenizationContext ) {
        m_contents = contents;
        m_tokenizationContext = tokenizationContext;
    }

    public String getContents() throws IOException {
        // The text is read once; with neither a file nor a string it becomes the empty string.
        if ( m_contents == null ) {
            if ( m_file == null ) {
                m_contents = "";
            } else {
                m_contents = Files.contentsAsString( m_file );
            }
        }
        return m_contents;
    }

    private File getFile() {
        return m_file;
    }

    public String getFilename() {
        if ( m_file == null ) {
            return null;
        }
        return m_file.getName();
    }

    public ElsyDoc tiSubDoc( int  ti0, int  ti1 ) {
        return new ElsySubDoc( this, ti0, ti1 );
    }

    public ElsyRootDoc getRoot() {
        return this;
    }

    public int tiToRoot( int  ti ) {
        return ti;
    }

    public int toAncestorIndex( final BasicList ancestor, final int  ti ) {
        // A root has no ancestor but itself, so its indices pass through unchanged.
        if ( ancestor != this ) {
            throw new IllegalArgumentException( "No such ancestor?" );
        }
        return ti;
    }

    public int ti2ci0( int  ti ) {
        return getToken( ti ).getBegin();
    }

    public int ti2ci1( int  ti ) { 
        MatchableToken st = getToken( ti );
        // Gives the exclusive end offset: a token "abc" beginning at 5 ends at 8.
        return st.getBegin() + st.getText().length();
    }

    public int ci2ti0( int  ci ) {
        int ti = ((TokenList) getTokens()).tokenIndexFromCharIndex( ci );
        // Indices at or past the token count are clamped to the last token index.
        if ( ti >= size() ) {
            ti = getTokens().size() - 1;
        }
        return ti;
    }

    public int ci2ti1( int  ci ) {
        return ci2ti0( ci );
    }

    public int tiGet0() {
        return 0;
    }

    public int tiGet1() {
        return size();
    }

    public int size() {
        return getTokens().size();
    }

    public Object get( int  index ) {
        return getToken( index );
    }

    public BasicList subList( int  fromIndex, int  toIndex ) {
        return tiSubDoc( fromIndex, toIndex );
    }

    public List toList() {
        return getTokens();
    }

    private MatchableToken getToken( int ti ) {
        return (MatchableToken) getTokens().get( ti );
    }

    private List getTokens() {
        // Wraps IOException in RuntimeException so that size and get need not declare it.
        try {
            if ( m_tokens == null ) {
                m_tokens = tokenize();
            }
            return m_tokens;
        } catch ( IOException e ) {
            throw new RuntimeException( e );
        }
    }

    private List tokenize() throws IOException {
        Reader  r;
        // Tokenizes the cached text if there is any; otherwise it reads the file itself without
        // storing the text in m_contents.
        if ( m_contents != null ) {
            r = new StringReader( m_contents );
        } else if ( m_file == null ) {
            // A document with neither source has no tokens.
            return Collections.EMPTY_LIST;
        } else {
            r = new FileReader( m_file );
        }
        String contents = Readers.readerAsString( r );

        return m_tokenizationContext.tokenize( contents ).toList();
    }

    public String toString() {
        try {
            return getContents();
        } catch ( IOException e ) {
            return "<error: " + e + ">";
        }
    }

    /**
     * Both from and to are included, so the text runs from the start of token from to the end of
     * token to; with "a" at 0 and "bc" at 2, toString(0, 1) takes characters 0 to 4.
     */
    public String toString( int  from, int  to ) {
        try {
            // With no tokens there is no offset to look up, so the result is empty.
            if ( size() <= 0 ) { return ""; }
            int ciAbs0 = ti2ci0( from );
            int ciAbs1 = ti2ci1( to );
            return getContents().substring( ciAbs0, ciAbs1 );
        } catch ( IOException e ) {
            return "<error: " + e + ">";
        }
    }

    /**
     * No file is read here; each document reads and tokenizes its file when first used, and all of
     * them share one context.
     */
    public static ElsyRootDoc[] fromFileNames( final String[] filenames, TokenizationContext  tokenizationContext ) {
        ElsyRootDoc[] docs = new ElsyRootDoc[filenames.length];
        for ( int i = 0;  i < filenames.length;  ++i ) {
            docs[i] = new DefaultElsyDoc( new java.io.File( filenames[i] ), tokenizationContext );
        }
        return docs;
    }
    
    /**
     * A view of tokens [m_ti0, m_ti1) of its parent, indexed from zero; it holds no tokens or text
     * of its own and asks the root for both.
     */
    static private class ElsySubDoc implements ElsyDoc {
        private ElsyDoc     m_parent;
        private int             m_ti0;
        private int             m_ti1;

        public ElsySubDoc( ElsyDoc  parent, int  ti0, int  ti1 ) {
            m_parent = parent;
            m_ti0 = ti0;
            m_ti1 = ti1;
        }

        public String getContents() {
            // Covers all its tokens, including the root text that lies between them.
            return toString( tiGet0(), tiGet1() );
        }
        public ElsyDoc tiSubDoc( int  ti0, int  ti1 ) {
            return new ElsySubDoc( this, ti0, ti1 );
        }
        public ElsyRootDoc getRoot() {
            return m_parent.getRoot();
        }
        public int tiToRoot( int  ti ) {
            // Offsets add up the chain: in a view of [1, 4) inside a view of [3, 8) of the root,
            // index 0 becomes 1 and then root index 4.
            int tiParent = ti + m_ti0;
            return m_parent.tiToRoot( tiParent );
        }

        public int toAncestorIndex( final BasicList  ancestor, final int  ti ) {
            // The walk stops when the ancestor is reached; if it reaches the root first, the root
            // throws.
            if ( this == ancestor ) {
                return ti;
            }
            int tiParent = ti + m_ti0;
            return m_parent.toAncestorIndex( ancestor, tiParent );
        }
        public int tiGet0() {
            return 0;
        }
        public int tiGet1() {
            return size();
        }
        public int size() {
            return m_ti1 - m_ti0;
        }
        public Object get( int  index ) {
            // Tokens are fetched from the root by absolute index.
            return getRoot().get( tiToRoot( index ) );
        }
        public BasicList subList( int  fromIndex, int  toIndex ) {
            return tiSubDoc( fromIndex, toIndex );
        }
        public String getFilename() {
            return getRoot().getFilename();
        }
        public List toList() {
            // Slices the root token list with root indices; tiGet1 maps to one past the last token
            // of the view.
            return getRoot().toList().subList( tiToRoot( tiGet0() ), tiToRoot( tiGet1() ) );
        }
        public String toString() {
            return getContents();
        }
        public String toString( int  from, int  to ) {
            try {
                if ( size() <= 0 ) { return ""; }
                ///  Convert input indices to absolute indices
                int tiAbs0 = tiToRoot( from );
                int tiAbs1 = tiToRoot( to ) - 1;  ///  ti2ci1() takes the index of the last included token
                // In a view of [3, 8), toString(0, 5) spans root tokens 3 through 7, from the
                // start of token 3 to the end of token 7.
                int ciAbs0 = getRoot().ti2ci0( tiAbs0 );
                int ciAbs1 = getRoot().ti2ci1( tiAbs1 );
                return getRoot().getContents().substring( ciAbs0, ciAbs1 );
            } catch ( IOException e ) {
                return "<error: " + e + ">";
            }
        }
    }

    ///  Main for dev/test. 
    public static void main( String[] args ) throws Exception {
        TokenizationContext tokenizationContext = TokenizationContext.newInstance( "Stalker", "Stalker" );
        ElsyDoc es = new DefaultElsyDoc( new File( args[0] ), tokenizationContext );
        // args[0] names the file and args[1], args[2] give the token range; printing uses the
        // sub-document's toString, which returns its text.
        System.out.println( es.tiSubDoc( Integer.parseInt( args[1] ), Integer.parseInt( args[2] ) ) );
    }
}
