package com.eldatra.learning.core.common;

import java.io.PrintWriter;
import java.util.Properties;

/**
*  Extends Java properties to support types.  It throws an exception if property is
*  not found
*/
public class TypedProperties {
			       
  private Properties m_props ;

  public TypedProperties(Properties props) {
    m_props = props ;
  }

  /**
   * Only absence throws; an empty value is returned as is.
   */
  public String getPropertyAsString(String name) throws PropertyNotFoundException {
    String value = m_props.getProperty(name) ;
    if (value == null)
      throw new PropertyNotFoundException("no such property: " + name) ;
    return value ;
  }

  /**
   * Malformed text throws NumberFormatException, which is unchecked.
   */
  public int getPropertyAsInt(String name) throws PropertyNotFoundException {
    return Integer.parseInt(getPropertyAsString(name)) ;
  }

  public double getPropertyAsDouble(String name) throws PropertyNotFoundException {
    return Double.parseDouble(getPropertyAsString(name)) ;
  }
  
  /**
   * The default applies only when the property is absent; a malformed value still throws.
   */
  public double getPropertyAsDouble(String name, double defaultVal) {
    String value = m_props.getProperty(name) ;
    return value == null ? defaultVal : Double.parseDouble(value) ;
  }

  /**
  *  If property is absent, return false.
  *  If it is present but empty, return true; otherwise parse its value.
  */
  public boolean getPropertyAsBoolean(String name) {
    String val = null ;
    try {
      val = getPropertyAsString(name) ;
      if (val == null) {
	return true ;
      }
    } catch (PropertyNotFoundException e) {
      return false ;
    }
    // A bare -Dname on the command line therefore enables the flag.
    if (val.length() == 0) {
      return true ;
    }
    // True only for "true" in any case; "yes" or "1" give false.
    return Boolean.valueOf(val).booleanValue() ;
  }


  public void list(PrintWriter out) {
    m_props.list(out) ;
  }

  // the system properties wrapper
  private static TypedProperties m_system = new TypedProperties(System.getProperties()) ;
  public static TypedProperties getSystemProperties() {
    return m_system ;
  }
  public static void main(String[] args) throws Exception {
    System.out.println(TypedProperties.getSystemProperties().getPropertyAsBoolean("testbool")) ;
  }

}
