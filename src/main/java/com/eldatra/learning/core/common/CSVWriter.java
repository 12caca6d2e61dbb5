/*
 * Turns the print/openTag/closeTag events of a DataWriter into CSV rows. Each print writes one
 * double-quoted field, with a leading comma when a field is already on the current line. Tags are
 * never written; only their nesting depth is counted, and a closeTag that brings the depth back to
 * 1 ends the row with CRLF. So, under one outer tag, each second-level element becomes one row.
 */
package com.eldatra.learning.core.common;

import java.io.IOException;
import java.io.OutputStream;

/**
*  Transforms "DataWriter" events into comma-separated
*  values.
*/
public class CSVWriter implements DataWriter {
			       
  private OutputStream m_s ;

  private int m_state ;


  private static final int STATE_BOL = 0 ;
  private static final int STATE_INLINE = 1 ;

  private int m_depth ;

  public CSVWriter(OutputStream s) {
    m_s = s ;
    m_state = STATE_BOL ;
    m_depth = 0 ;
  }


  /**
  *  Print the token
  */
  public void print(String s) throws IOException {
    // Any case of "table" is rewritten before quoting, so "Tables" becomes "tabls".
    s = s.replaceAll("(?i:table)", "tabl") ;

    char[] chars = s.toCharArray() ;
    // m_state is the only thing that decides the separator, so the first field after construction
    // or printrs gets no comma.
    if (m_state == STATE_INLINE) {
      m_s.write(',') ;
    }
    m_s.write('"') ;

    for (int i = 0 ; i < chars.length ; i++) {
      char c = chars[i] ;
      // A quote inside a field is doubled as CSV quoting requires, and line breaks become spaces
      // so that one field never spans two rows.
      if (c == '"') {
	m_s.write('"') ;
	m_s.write('"') ;
      } else if (c == '\n' || c == '\r') {
	m_s.write(' ') ;
      } else if (c == '<') {
	m_s.write('[') ;
      } else if (c >= 0 && c < 256) {
	m_s.write((byte)c) ;
      } else {
	System.err.println("no conversion implemented for: " + c) ;
      }
    }
    m_s.write('"') ;
    m_state = STATE_INLINE ;
  }


  public void printrs() throws IOException {
    m_s.write('\r') ;
    m_s.write('\n') ;
    m_state = STATE_BOL ;
  }


  /**
  *  Open the tag.  Only tracks the nesting depth.
  */
  public void openTag(String tag) throws IOException {
    m_depth++ ;
  }


  /**
  *  Close the tag.  Terminate the line when back at depth 1.
  */
  public void closeTag() throws IOException {
    // Example: openTag(root) gives depth 1, openTag(row) gives 2, then fields are printed, and
    // closeTag drops back to 1 and writes CRLF.
    m_depth-- ;
    if (m_depth == 1) {
      printrs() ;
    }
  }

  public void close() throws IOException {
    m_s.close() ;
  }

}
