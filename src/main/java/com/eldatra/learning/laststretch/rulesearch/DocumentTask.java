/*
 * Holds one labelled document for rule search: its tokens, the parent range, a target index and
 * left/right template bounds. The constructor and both template setters call validate, which
 * throws BadMarkupException when the bounds disagree. Identity is per instance, with each instance
 * taking a distinct number from a static counter as its hash.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Range;
import com.eldatra.tokenization.api.TokenList;

public class DocumentTask {

	private TokenList m_tokens;
	private Range m_parentRange;
	private int m_gTarget;
	private int m_type;
	private int m_leftTemplate, m_rightTemplate;
	private int m_uid;
	
	/**
	 * Increments once per construction, giving each task its own hash value.
	 */
	private static int m_nextUid = 0;
	
	public DocumentTask(TokenList tl, Range parentRange, int gTarget) 
	throws BadMarkupException {
		m_uid = m_nextUid++;
		m_tokens = tl;
		m_parentRange = parentRange;
		m_gTarget = gTarget;
		m_leftTemplate = m_parentRange.left();
		m_rightTemplate = m_parentRange.right();
		validate();
	}
	
	public TokenList tokens() {
		return m_tokens;
	}
	
	public int getGTarget() {
		return m_gTarget;
	}
	
	public int parentLeft() {
		return m_parentRange.left();
	}
	
	public int parentRight() {
		return m_parentRange.right();
	}
	
	public Range parentRange() {
		return m_parentRange;
	}
	
	/**
	 * The new value is stored before validate runs, so it stays in place even when an exception is
	 * thrown.
	 */
	public void setLeftTemplate(int leftTemplate) 
	throws BadMarkupException {
		m_leftTemplate = leftTemplate;
		validate();		
	}
	
	public int getLeftTemplate() {
		return m_leftTemplate;
	}
	
	public void setRightTemplate(int rightTemplate) 
	throws BadMarkupException {
		m_rightTemplate = rightTemplate;
		validate();		
	}
	
	public int getRightTemplate() {
		return m_rightTemplate;
	}
	
	public String toContentString() {
		StringBuffer sb = new StringBuffer();
		// Shows the tokens from gTarget-3 to gTarget+2, clipped to the list. With gTarget 5 that
		// is indices 2 to 7, and '|' replaces the space before token 5.
		for (int i = Math.max(0, m_gTarget - 3); i < Math.min(m_tokens.size(), m_gTarget + 3); ++i) {
			if (i == m_gTarget)
				sb.append('|');
			else if (sb.length() > 0)
				sb.append(' ');
			sb.append(m_tokens.getToken(i));
		}
		return sb.toString();
	}

	public String toString() {
		return parentLeft() + "<-" + m_gTarget + "->" + parentRight();
	}
	
	public Object getTaskId() {
		return this;
	}
	
	public int hashCode() {
		return m_uid;
	}
	
	public boolean equals(Object o) {
		return this == o;
	}

	private void validate() throws BadMarkupException {
		
		// Requires left >= -1, right <= size, left < gTarget <= right, left <= leftTemplate,
		// rightTemplate <= right and leftTemplate < rightTemplate.
		if (m_parentRange.left() < -1 || 
			m_parentRange.right() > m_tokens.size() ||
			m_gTarget <= m_parentRange.left() ||
			m_gTarget > m_parentRange.right() || 
			m_leftTemplate < m_parentRange.left() || 
			m_rightTemplate > m_parentRange.right() ||
			!(m_leftTemplate < m_rightTemplate))
		
			throw new BadMarkupException(
				m_parentRange.toString() +
				" gTarget=" + m_gTarget +
				" lTemplate=" + m_leftTemplate +
				" rTemplate=" + m_rightTemplate +
				" size=" + m_tokens.size()
			);
	}
}
