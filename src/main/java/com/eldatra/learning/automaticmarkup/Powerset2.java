/*
 * Lists every subset of a list and hands them out filtered by size. The constructor builds all 2^n
 * subsets eagerly, and subsetsOfSize returns an iterator that scans that stored list for subsets
 * of one size.
 */
package com.eldatra.learning.automaticmarkup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Powerset2
{
   private ArrayList m_subsets=new ArrayList();

   /**
    * Takes the subsets of the list without its first element and emits each one twice, alone and
    * with the first element appended, so [0,1] gives [], [0], [1], [1,0].
    */
   public Powerset2(List list)
   {
      if (list.isEmpty())
      {
	 m_subsets.add(new ArrayList());
      }
      else
      {
	 Powerset2 rest=new Powerset2(list.subList(1,list.size()));
	 Iterator it=rest.m_subsets.iterator();
	 while (it.hasNext())
	 {
	    ArrayList subset=(ArrayList)it.next();
	    m_subsets.add(subset);
	    ArrayList subsetWithFirst=new ArrayList(subset);
	    subsetWithFirst.add(list.get(0));
	    m_subsets.add(subsetWithFirst);
	 }
      }
   }

   public String toString()
   {
      return m_subsets.toString();
   }

   public Iterator subsetsOfSize(int size)
   {
      return new _Iterator(size);
   }

   public static void main(String[] args)
   {
      ArrayList l=new ArrayList();
      l.add(new Integer(0));
      l.add(new Integer(1));
      l.add(new Integer(2));
      l.add(new Integer(3));
      l.add(new Integer(4));
      l.add(new Integer(5));

      Powerset2 ps=new Powerset2(l);

      System.out.println(ps);
      for (int i=0; i<10; i++)
      {
	 Iterator it=ps.subsetsOfSize(i);
	 while (it.hasNext())
	    System.out.println(i+" "+it.next());
      }
   }

   private class _Iterator implements Iterator
   {
      private ArrayList m_next;
      private int m_size;
      private Iterator m_it; // will iterate over m_subsets

      public _Iterator(int size)
      {
	 m_size = size;
	 m_it = m_subsets.iterator();
	 advance();
      }

      public boolean hasNext()
      {
	 return m_next!=null;
      }
      
      public Object next()
      {
	 ArrayList r=m_next;
	 advance();
	 return r;
      }

      public void remove()
      {
	 throw new java.lang.UnsupportedOperationException();
      }

      /**
       * Looks ahead to the next subset of the wanted size and stores null when none is left, which
       * hasNext reports as the end.
       */
      private void advance()
      {
	 boolean done=false;
	 while (!done && m_it.hasNext())
	 {
	    m_next = (ArrayList)m_it.next();
	    if (m_next.size()==m_size)
	       done=true;
	 }
	 if (!done)
	    m_next=null;
      }
   }

}
