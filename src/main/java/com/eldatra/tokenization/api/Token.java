package com.eldatra.tokenization.api;

/**
*  A token of a document: its exact text and the offset of its first character.
*  Tokens are equal when their texts are equal.
*/
public interface Token {

  public String getText() ;

  public int getBegin() ;

}
