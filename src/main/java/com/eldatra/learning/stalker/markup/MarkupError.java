/*
 * Holds one markup problem as a message and an optional id. The warning flag starts false, and
 * callers set it so warnings can be told apart from hard errors.
 */
package com.eldatra.learning.stalker.markup;

public class MarkupError
{
	private String m_msg;
	private String m_id;
	private boolean m_warning;
	
	public MarkupError(String msg)
	{
		m_msg = msg;
		m_warning = false;
	}
	
	public void setId(String id)
	{
		m_id = id;
	}
	
	public String getId()
	{
		return m_id;
	}
	
	public String getMessage()
	{
		return m_msg;
	}
	
	public void setWarning(boolean warning)
	{
		m_warning = warning;
	}
	
	public boolean isWarning()
	{
		return m_warning;
	}

	public String toString()
	{
		return "MarkupError: " + m_msg;
	}
}
