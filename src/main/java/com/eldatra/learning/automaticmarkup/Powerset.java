package com.eldatra.learning.automaticmarkup;

import com.eldatra.common.informant.Informant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Builds, level by level, the sets of Integers drawn from 0 .. numberOfLevels-1. Level k holds the
 * sets of size k.
 */
public class Powerset { 
  
  static ArrayList powersetLevels[];

  static int numberOfLevels; 
  
  public static void createPowerset(int aNumberOfLevels) {
    if (aNumberOfLevels > 10)  
      Informant.alert("This could take a while");
    numberOfLevels = aNumberOfLevels;
    // Needs aNumberOfLevels >= 1. With 0, initializePowerset(1) indexes past the array.
    powersetLevels = new ArrayList[numberOfLevels + 1];
    for (int i = 0; i <= numberOfLevels; i++) 
      powersetLevels[i] = new ArrayList();  
    powersetLevels[0].add(new HashSet());
    initializePowerset(1);
  }
  
  private static void initializePowerset(int level) { 
    List localPowersets = powersetLevels[level]; 
    List levelBelowPowersets = powersetLevels[level - 1]; 
    for (Iterator it = levelBelowPowersets.iterator(); it.hasNext();) {  
      HashSet setMinusOne = (HashSet)it.next();
      for (int i = 0; i < numberOfLevels; i++) {
        Integer member = new Integer(i);
        // Only a member above all of the set's is added, so each set of size k is built once, from
        // its k-1 smallest members. With 2 levels, level 2 holds {0,1} once.
        if (setMinusOne.isEmpty() || i > ((Integer)Collections.max(setMinusOne)).intValue()) {        
          HashSet set = (HashSet)setMinusOne.clone();
          set.add(member); 
          localPowersets.add(set);   
        }
      }
    }    
    if (level < numberOfLevels) 
      initializePowerset(level + 1);
  }
  
  public static Iterator ithLevelIterator(int level) {
    return powersetLevels[level].iterator();
  }
}
