package com.eldatra.learning.laststretch.rulesearch;

public class DocumentToken {

	private Object m_o;

	public DocumentToken(Object o) {
		m_o = o;
	}
	
	/**
	 * Equality is that of the wrapped object.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof DocumentToken))
			return false;
		return m_o.equals(((DocumentToken)o).m_o); 
	}
	public String toString() {
		return m_o.toString();
	}
	
}
