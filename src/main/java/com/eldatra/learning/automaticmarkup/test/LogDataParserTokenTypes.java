/*
 * Integer token codes shared by LogDataParser and its lexer; they index LogDataParser._tokenNames.
 */
package com.eldatra.learning.automaticmarkup.test;

public interface LogDataParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int DASHES = 4;
	int LPAREN = 5;
	int ID = 6;
	int RPAREN = 7;
	int STRING = 8;
	int NIL = 9;
	int WS = 10;
	int DIGIT = 11;
	int ALPHA = 12;
	int ALPHANUM = 13;
}
