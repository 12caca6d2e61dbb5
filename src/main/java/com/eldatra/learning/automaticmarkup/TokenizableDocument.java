package com.eldatra.learning.automaticmarkup;

import com.eldatra.tokenization.api.Token;
import com.eldatra.tokenization.impl.BasicTokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

/**
* A class representing an HTML document and it's contents.
*/
public class TokenizableDocument {

    /**
    * The string representation of the HTML document.
    */
    private String contents;
    
    /**
    * A string which represents a name for this document.
    */
    private String documentId;
    
    /**
    * When this object is created, the document will need to be tokenized.  This
    * is a somewhat expensive process that we don't want to carry out at
    * construction time, so we do that, and fill in the <CODE>tokenList</CODE>
    * field when somebody calls <CODE>getTokenList</CODE> for the first time, in
    * which case we just return the tokenList.
    */
    private BasicTokenList tokenList = null;
    
    /**
    * Create a TokenizableDocument.
    * @param aContents - A single String object containing the tokenizable
    * contents of the document.
    * @param aDocumentId - A human readable String used to represent the Document
    * for purposes of Logging and Debugging output.
    */
    public TokenizableDocument(String aContents, String aDocumentId)
    {
        // Contents are kept as given, and tokenizing waits until getTokenList is called.
        contents = aContents;
        documentId = aDocumentId;
    }
    
    /**
    * Get a String representation of the Document.
    * @return A String originaly supplied to the constructor as the 
    * <CODE>aDocumentId</CODE>.
    */
    public String toString()
    {
        // Produces "|Doc|Doc3" for the id "Doc3"; the contents play no part.
        return "|Doc|" + documentId;
    }
    
    /**
    * Get the String representing the contents of this Document.
    * @return A String representing the contents of this Document.
    */
    public String getContents()
    {
        return contents;
    }
    
    /**
    * Get a List of Token objects containing a tokenized representation of the
    * contents of this Document.
    * @param tokenizationContext - An instance of TokenizationContext to use to
    * carry out the tokenization.
    * @return A List of Token objects containing a tokenized representation of  
    * the contents of this Document.
    */
    public BasicTokenList getTokenList(TokenizationContext tokenizationContext)
    {
        // The first call fixes the list, and later calls return it even when they pass a different
        // context.
        if (tokenList == null) {
            // The context must return a BasicTokenList here, or the cast throws
            // ClassCastException.
            tokenList = (BasicTokenList) tokenizationContext.tokenize(contents);
        }
        return tokenList;
    }

    /**
    * Get the Document's human readable string representation.
    * @return A String originaly supplied to the constructor as the 
    * <CODE>aDocumentId</CODE>.
    */
    public String getDocumentId()
    {
        return documentId;
    }

    /**
    * Get the Token at the specified index in the token list.
    * @param index - the integer index of the Token to get.
    * @return the Token object at the specified index in the Token List.
    */
    public Token get(int index)
    {
        // getTokenList must have been called first, since tokenList stays null until then.
        return (Token) tokenList.get(index);
    }
    
    /**
    * Boolean yes or no as to whether the token at the specified index is visible
    * on the page.
    * @param index - the integer index of the Token to inquire about.
    * @return currently always true.
    */
    public boolean isVisibleInPage(int index)
    {
        // Every index counts as visible, and the index is not checked against the token list.
        return true;
    }
}
