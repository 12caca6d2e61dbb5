package com.eldatra.learning.stalker.ect;

import com.eldatra.common.error.FetchRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 *
 *  A full EctPath consists of the path from the root:
 *              /td[]/b[]/font
 *
 */
public class EctPath implements Comparable {

    //----------------------------------------------------------------
    // Private instance members
    //----------------------------------------------------------------
    private ArrayList m_parts;
    /**
     * Built once and reused; this holds only because m_parts never changes after construction,
     * which add and getParent keep by copying the list.
     */
    private EctPath m_tailCache;


    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------
    /**
     * Constructs an ect path with no parts
     */
    public EctPath() {

        m_parts = new ArrayList();
    }

    /**
     * Constructs an EctPath based on the string representation
     * that would be printed.
     * @param pathString
     */
    public EctPath(String pathString) {

        this();

        // Delimiters come back as tokens so "/", "[" and "]" drive the parse. Example:
        // "/td[]/b[]/font" gives ROOT, td, INDEX, b, INDEX, font.
        StringTokenizer st = new StringTokenizer(pathString, "/[]", true);
        boolean inBrackets = false;
        while(st.hasMoreElements()) {
            String tkn = st.nextToken();

            if(tkn.equals("/")) {
                // Only a leading slash adds ROOT; later slashes are plain separators, so "/a" and
                // "a" differ by the ROOT part.
                if(m_parts.isEmpty()) {
                    m_parts.add(new EctPathPart(EctPathPart.ROOT));
                }
            }
            else if(tkn.equals("[")) {
                inBrackets = true;
            }
            else if(tkn.equals("]")) {
                // "]" without "[" throws, and so does a name between brackets; "[]" is the only
                // accepted index form.
                if(inBrackets) {
                    m_parts.add(new EctPathPart(EctPathPart.INDEX));
                    inBrackets = false;
                }
                else{
                    throw new FetchRuntimeException("Bad path: " + pathString);
                }
            }
            else {
                if(inBrackets) {
                    throw new FetchRuntimeException("Bad path: " + pathString);
                }
                m_parts.add(new EctPathPart(EctPathPart.NAME, tkn));
            }
        }
    }

    //----------------------------------------------------------------
    // Private constructors
    //----------------------------------------------------------------
    private EctPath(ArrayList parts) {

        // Takes the list without copying; every caller passes a fresh list.
        m_parts = parts;
    }


    //----------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------
    /**
     *
     * @return true if this path has no parts
     */
    public boolean isEmpty() {
        return m_parts.isEmpty();
    }
    
    /**
     * Returns the first part
     *
     * @return first part
     */
    public EctPathPart getHead() {
        // An empty path throws IndexOutOfBoundsException; check isEmpty first.
        return (EctPathPart) m_parts.get(0);
    }

    /**
     * Returns a cached or clone of this with 1st part removed
     *
     * @return tail
     */
    public EctPath getTail() {
        // Same rule as getHead: the first call on an empty path throws from remove(0).
        if(m_tailCache == null) {
            ArrayList tail = new ArrayList(m_parts);
            tail.remove(0);
            m_tailCache = new EctPath(tail);
        }

        return m_tailCache;
    }

    /**
     * Returns a clone of this with last part removed
     *
     * @return parent
     */
    public EctPath getParent() {

        // An empty path throws IndexOutOfBoundsException.
        ArrayList parent = new ArrayList(m_parts);
        parent.remove(parent.size() - 1);
        return new EctPath(parent);
    }

    /**
     * Returns last part
     *
     * @return last part
     */
    public EctPathPart getLast() {
        return (EctPathPart) m_parts.get(m_parts.size() - 1);
    }
    
    /**
     * @param part
     * @return a clone of this with added part
     */
    public EctPath add(EctPathPart part) {

        ArrayList newList = new ArrayList(m_parts);
        newList.add(part);
        return new EctPath(newList);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {

        // ROOT writes "/" and suppresses the separator, INDEX writes "[]", and a name gets a
        // leading "/" only after another part, so the output parses back through the string
        // constructor.
        StringBuffer sb = new StringBuffer();
        boolean insertSeparator = false;

		for (Iterator it = m_parts.iterator(); it.hasNext();) {
            EctPathPart part = (EctPathPart)it.next();

            switch(part.getType()) {
                case EctPathPart.ROOT:
                    sb.append("/");
                    insertSeparator = false;
                    break;
                case EctPathPart.INDEX:
                    sb.append("[]");
                    insertSeparator = true;
                    break;
                case EctPathPart.NAME:
                    if(insertSeparator) {
                        sb.append("/");
                    }
                    sb.append(part.getName());
                    insertSeparator = true;
                    break;
                default:
                    throw new RuntimeException("Unknown type: " + part.getType());
            }
		}

        return sb.toString();
    }


    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {

        EctPath path = (EctPath) o;
        
        // Compares part by part; if one path is a prefix of the other, the longer one sorts first:
        // /a/b comes before /a.
        for (int i = 0; i < m_parts.size() && i < path.m_parts.size(); i++) {
            int c = ((Comparable) m_parts.get(i)).compareTo(path.m_parts
                    .get(i));

            if (c != 0) {
                return c;
            }
        }

        return path.m_parts.size() - m_parts.size();
    }
    /**
     * Returns true if this ends with the parameter
     * @param part
     * @return
     */
    public boolean endsWith(EctPathPart part) {
        
        // Uses EctPathPart.equals, so any INDEX part matches any other.
        return !isEmpty() && m_parts.get(m_parts.size()-1).equals(part); 
    }

    /**
     * The argument must be an EctPath; anything else throws ClassCastException from compareTo.
     */
    public boolean equals(Object obj) {
        
        return compareTo(obj) == 0; 
    }

    /**
     * Made from the parts, as equals compares them.
     */
    public int hashCode() {

        return m_parts.hashCode();
    }
}
