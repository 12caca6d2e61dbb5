header {
package com.eldatra.learning.automaticmarkup.test;
}

/**
 * Lexer of the log files that LogDataParser reads. The tokens section and the order of the rules
 * give the numbers of LogDataParserTokenTypes, so the lexer implements that interface. Regenerate
 * with java -cp antlr-2.7.7.jar antlr.Tool -o OUT LogDataLexer.g and keep only LogDataLexer.java
 * (OUT also gets a LogDataParserTokenTypes.java with the same numbers as the one in the tree).
 */
class LogDataLexer extends Lexer;
options {
  k=2;
  exportVocab=LogDataParser;
  testLiterals=false;
  charVocabulary='\3'..'\377';
}

tokens {
  DASHES; LPAREN; ID; RPAREN; STRING; NIL="NIL";
}

// The line between the header and the rows.
DASHES : ('-')+ ;

LPAREN : '(' ;

RPAREN : ')' ;

// A header column name; the literals test turns the text NIL into the NIL token.
ID options { testLiterals=true; } : ALPHA (ALPHANUM)* ;

// A cell: the quotes are dropped, so the value is searched for in pages as it is.
STRING : '"'! (~'"')* '"'! ;

WS : ( ' ' | '\t'
     | ( options { generateAmbigWarnings=false; } : "\r\n" | '\r' | '\n' ) { newline(); }
     ) { $setType(Token.SKIP); } ;

protected DIGIT : '0'..'9' ;

protected ALPHA : 'a'..'z' | 'A'..'Z' ;

protected ALPHANUM : ALPHA | DIGIT ;
