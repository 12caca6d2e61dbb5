/*
 * Builds ANTLR AST nodes that keep a token's text and type plus a character offset, which stays -1
 * until set.
 */
package com.eldatra.learning.agent.common;

import antlr.CommonAST;
import antlr.Token;

/**
 * A CommonAST that additionally hold character-offset information
 */
public class CommonASTWithCharOffset extends CommonAST
{
	public void initialize( Token tok )
	{
		setText( tok.getText() );
		setType( tok.getType() );
		// Subtracting one maps the token's column to a zero-based offset, so column 1 gives offset
		// 0.
		setOffset( tok.getColumn()-1 );
	}
	
	public void setOffset( int offset )
	{
		m_offset = offset;
	}
	
	public int getOffset()
	{
		return m_offset;
	}
	
	private int m_offset = -1;
}
