/*
 * Wraps a token object so that equality and printing delegate to it; equals and toString need the
 * wrapped token to be non-null.
 */
package com.eldatra.learning.laststretch.rulesearch;

public class DocumentToken {

	private Object m_token;

	public DocumentToken(Object token) {
		m_token = token;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof DocumentToken))
			return false;
		return m_token.equals(((DocumentToken)o).m_token); 
	}
	public String toString() {
		return m_token.toString();
	}
	
}
