package com.eldatra.learning.core.common;

import java.io.IOException;

/**
*  
*  Interface for output of structured data. From the point
*  of view of this, there are only three ways of fleshing out
*  a discourse tree:
*  <p>
*  <dl>
*    <dd>Printing a token</dd>
*    <dd>Opening a tag</dd>
*    <dd>Closing a tag</dd>
*  </dl>
*  This does also mean that this format only supports trees (no crossing dependencies)
*  <p>
*/
public interface DataWriter {
			       
  /**
  *  Print the token
  */
  public void print(String token) throws IOException ;

  /**
  *  Open the tag.
  */
  public void openTag(String tag) throws IOException ;

  /**
  *  Close the tag.
  */
  public void closeTag() throws IOException ;

  /**
  *  Close the stream.
  */
  public void close() throws IOException ;

}
