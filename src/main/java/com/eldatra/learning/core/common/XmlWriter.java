/*
 * Writes nested elements as indented text to a byte stream, using the platform default charset.
 * openTag pushes each name on m_tags and closeTag pops the latest one, so tags close in reverse
 * order and every openTag needs one closeTag. Each tag starts on a new CR LF line indented two
 * spaces per enclosing element, and print writes escaped text on that line.
 */
package com.eldatra.learning.core.common;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Stack;

public class XmlWriter implements DataWriter {
    private OutputStreamWriter m_s;
    private Stack m_tags;
    private int m_indent;

    public XmlWriter(OutputStream s) {
        m_s = new OutputStreamWriter(s);
        m_tags = new Stack();
        m_indent = 2;
    }
    
    /* (non-Javadoc)
     * @see com.eldatra.learning.core.common.DataWriter#print(java.lang.String)
     */
    public void print(String s) throws IOException {
        
        char[] chars = s.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];

            // The listed characters pass through; <, > and & become entities, CR and LF are
            // dropped, and anything else, including tab and apostrophe, is reported on standard
            // error and dropped.
            if (!Character.isLetterOrDigit(c) && !Character.isSpaceChar(c) && (c != '"') && (c != '/') && (c != '.') && (c != '=') && (c != '-') && (c != '_') && (c != ',') && (c != ')') && (c != '(') && (c != '+') && (c != ';') && (c != ':') && (c != '?') && (c != '#') && (c != '%') && (c != '$') && (c != '*')) {
                if (c == '<') {
                    m_s.write("&lt;");
                }
                else if (c == '>') {
                    m_s.write("&gt;");
                }
                else if (c == '&') {
                    m_s.write("&amp;");
                }
                else if (c != '\n' && c != '\r') {
                    System.err.println("no conversion implemented for: " + c + "(" + (int) c + ")");
                }
            }
            else {
                m_s.write(c);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.eldatra.learning.core.common.DataWriter#openTag(java.lang.String)
     */
    public void openTag(String s) throws IOException {
        newLine();
        indent();
        m_s.write('<');
        m_s.write(s);
        m_s.write('>');
        m_tags.push(s);
    }

    /* (non-Javadoc)
     * @see com.eldatra.learning.core.common.DataWriter#closeTag()
     */
    public void closeTag() throws IOException {
        // Popping before indenting puts the closing tag at its opening tag's depth; if no tag is
        // open, pop throws EmptyStackException.
        String tag = (String) m_tags.pop();
        newLine();
        indent();
        m_s.write("</");
        m_s.write(tag);
        m_s.write('>');
    }
    
    private void indent() throws IOException {
        for (int i = 0; i < m_indent * m_tags.size(); i++) {
            m_s.write(' ');
        }
    }
    
    private void newLine() throws IOException {
        m_s.write('\r');
        m_s.write('\n');
    }

    /* (non-Javadoc)
     * @see com.eldatra.learning.core.common.DataWriter#close()
     */
    public void close() throws IOException {
        // Closing flushes the buffered characters and closes the given stream.
        m_s.close();
    }
}
