/*
 * Holds two public, mutable Objects; equals is Object's identity test, toString prints "(first,
 * second)".
 */
package com.eldatra.learning.core.common;

/**
*  An untyped pair of objects
*/
public class Pair {

  public Object first ;
  public Object second ;

  public Pair(Object first, Object second) {
    this.first = first ;
    this.second = second ;
  }

  public String toString() {
    return "(" + first + ", " + second + ")" ;
  }

}
