package com.eldatra.tokenization.api;

/**
*  Anything a rule landmark can name: a token matcher or a position matcher
*/
public interface Matcher {
}
