package com.eldatra.common.persistence;

/**
 * Retrieves the persistent instances of a class. The factory of a class is the class of the same
 * name with "Factory" appended, in the same package.
 */
public abstract class ObjectFactory {
  public static ObjectFactory getFactory(Class c) {
    try {
      return (ObjectFactory) Class.forName(c.getName() + "Factory")
          .getDeclaredConstructor().newInstance();
    }
    catch (Exception e) {
      throw new RuntimeException("No factory for " + c.getName(), e);
    }
  }

  /**
   * Returns the instance that key names.
   */
  public abstract Object retrieveObject(Object key);
}
