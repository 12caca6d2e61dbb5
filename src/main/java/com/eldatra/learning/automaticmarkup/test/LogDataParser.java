/*
 * Parses one log file into a Table: a parenthesised list of ID column names, a DASHES token, then
 * any number of parenthesised rows of STRING or NIL values. headers, body and row each build an
 * ArrayList that file passes to Table.union. Each rule catches its own RecognitionException,
 * reports it and skips ahead, so a malformed file still yields whatever was read. The public
 * constructors look two tokens ahead.
 */
package com.eldatra.learning.automaticmarkup.test;

import antlr.LLkParser;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;

public class LogDataParser extends antlr.LLkParser       implements LogDataParserTokenTypes
 {

/**
 * Setting tokenNames lets error messages show token names instead of numeric codes.
 */
protected LogDataParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public LogDataParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected LogDataParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public LogDataParser(TokenStream lexer) {
  this(lexer,2);
}

public LogDataParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

	/**
	 * Runs the three parts in order. If the DASHES match or the body fails here, union is skipped
	 * and t is left unchanged.
	 */
	public final void file(Table t) throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			ArrayList columns=null;
			
			
			columns=headers();
			match(DASHES);
			ArrayList rows=null;
			
			
			rows=body();
			
					t.union(columns, rows);
					      
			
		}
		catch (RecognitionException ex) {
			// reportError prints the problem, and recover discards tokens until one in the given
			// set appears, so parsing goes on instead of throwing.
			reportError(ex);
			recover(ex,_tokenSet_0);
		}
	}
	
	public final ArrayList  headers() throws RecognitionException, TokenStreamException {
		Token  id = null;
		ArrayList cols=new ArrayList();
		
		
		try {      // for error handling
			match(LPAREN);
			{
			_loop3:
			do {
				// LA(1) is the type of the next token, and LT(1) is the token itself. Any token
				// other than ID ends the name list, and match(RPAREN) then demands the closing
				// parenthesis.
				if ((LA(1)==ID)) {
					id = LT(1);
					match(ID);
					
									cols.add(id.getText());
									
				}
				else {
					break _loop3;
				}
				
			} while (true);
			}
			match(RPAREN);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_1);
		}
		return cols;
	}
	
	public final ArrayList  body() throws RecognitionException, TokenStreamException {
		ArrayList l=new ArrayList();
		
		
		try {      // for error handling
			{
			_loop6:
			do {
				// Only LPAREN can start a row, so the loop stops at the first token that cannot,
				// such as end of input.
				if ((LA(1)==LPAREN)) {
					ArrayList data=null;
					
					
					data=row();
					
										l.add(data);
										
				}
				else {
					break _loop6;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_0);
		}
		return l;
	}
	
	public final ArrayList  row() throws RecognitionException, TokenStreamException {
		Token  s = null;
		ArrayList l=new ArrayList();
		
		
		try {      // for error handling
			match(LPAREN);
			{
			_loop11:
			do {
				switch ( LA(1)) {
				case STRING:
				{
					s = LT(1);
					match(STRING);
					
										l.add(s.getText());
										
					break;
				}
				// NIL adds a null entry so that later values keep their column position. A row
				// holding STRING, NIL, STRING gives a three-item list with null in the middle.
				case NIL:
				{
					match(NIL);
					
										l.add(null);
										
					break;
				}
				default:
				{
					break _loop11;
				}
				}
			} while (true);
			}
			match(RPAREN);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_2);
		}
		return l;
	}
	
	
	/**
	 * Display names indexed by token type code, so entry 4 is DASHES, matching
	 * LogDataParserTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"DASHES",
		"LPAREN",
		"ID",
		"RPAREN",
		"STRING",
		"\"NIL\"",
		"WS",
		"DIGIT",
		"ALPHA",
		"ALPHANUM"
	};
	
	/**
	 * Recovery sets passed to recover: this one by file and body, the next by headers, the third
	 * by row.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 16L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 34L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
