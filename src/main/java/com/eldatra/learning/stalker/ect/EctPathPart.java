package com.eldatra.learning.stalker.ect;

/**
 *
 * EctPathPart represents an element in an EctPath
 *
 */
public class EctPathPart implements Comparable {

    //----------------------------------------------------------------
    // Public constant members
    //----------------------------------------------------------------
    public static final int ROOT = 0;
    /**
     * These values set the sort order: compareTo compares types first, so ROOT < INDEX < NAME.
     */
    public static final int INDEX = 1;
    public static final int NAME = 2;

    //----------------------------------------------------------------
    // Private instance members
    //----------------------------------------------------------------
    private int m_type;
    private String  m_name;

    //----------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------
    public EctPathPart(int type) {
        // ROOT and INDEX take this constructor, NAME needs the one with a name; a wrong pairing
        // throws Error.
        switch(type) {
            case ROOT:
            case INDEX:
                m_type = type;
                break;
            default:
                // should never happen otherwise
                throw new Error("wrong constructor for type "+type);
        }
    }

    public EctPathPart(int type, String name) {
        switch(type) {
            case NAME:
                m_type = type; m_name = name;
                break;
            default:
                // should never happen otherwise
                throw new Error("wrong constructor for type "+type);
        }
    }

    public int getType() {
        return m_type;
    }

    public String getName() {
        // Only NAME parts have a name; asking any other type throws Error.
        if(m_type != NAME) {
            throw new Error("getName() not valid for type " + m_type);
        }

        return m_name;
    }

    public int compareTo(Object o) {

        EctPathPart part = (EctPathPart) o;

        //this part is smaller than the object part?
        if (m_type < part.m_type) {
            return -1;
        } else
            if (m_type > part.m_type) {
                return 1;
            } else {
                // INDEX parts carry no number, so all of them compare equal.
                if (m_type == INDEX) {
                    // all INDEX are the same
                    return 0;
                } else
                    if (m_type == NAME) {
                        // Case-sensitive String comparison; a null name throws
                        // NullPointerException here.
                        return m_name.compareTo(part.m_name);
                    } else
                        if (m_type == ROOT) {
                            return 0;
                        } else {
                            // should never happen otherwise
                            throw new ClassCastException();
                        }
            }
    }

    /**
     * The argument must be an EctPathPart; anything else throws ClassCastException.
     */
    public boolean equals(Object obj) {
        
        return compareTo(obj) == 0; 
    }

    /**
     * Made from the type and the name, as compareTo compares them.
     */
    public int hashCode() {

        return (m_type == NAME) ? m_name.hashCode() : m_type;
    }
}
