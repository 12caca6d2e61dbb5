/*
 * Extends Range with an optional text label and refuses negative token positions.
 */
package com.eldatra.learning.stalker.markup;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.learning.stalker.core.Range;

public class Markup extends Range {

    //================================================================
    // Private members
    //================================================================
    private String m_text;

    //================================================================
    // Constructors              
    //================================================================

    public Markup(int firstTokenPos, int lastTokenPos, String text) {

        super(firstTokenPos, lastTokenPos);

        // The check runs after super because the Range constructor call must come first; negative
        // positions throw instead of producing a Markup.
        if(firstTokenPos < 0 || lastTokenPos < 0) {
            throw new FetchRuntimeException("Token positions can't be < 0.");
        }

        m_text = text;
    }

    //================================================================
    // Public Methods                  
    //================================================================
    public String toString() {

        // Appends the text in angle brackets only when it is set, e.g. text "x" adds "<x>" after
        // the range's own text.
        return super.toString() + (m_text != null?"<" + m_text + ">" : "");
    }
}
