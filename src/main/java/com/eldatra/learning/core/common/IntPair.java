/*
 * Holds two public, mutable ints; equals is Object's, so pairs with equal values differ.
 */
package com.eldatra.learning.core.common;

/**
*  A pair of ints
*/
public class IntPair {

  public int first ;
  public int second ;

  public IntPair(int first, int second) {
    this.first = first ;
    this.second = second ;
  }

  public String toString() {
    return "(" + first + ", " + second + ")" ;
  }

}
