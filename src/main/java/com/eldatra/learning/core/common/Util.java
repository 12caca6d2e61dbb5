/*
 * Static helpers for turning lists into text and for small list, string and file-tree tasks.
 * Column data arrives as a List of Lists, with each inner list being one column, and goes through
 * arrayToString or writeArray. Both render each cell with objectToFormattedString, which escapes
 * through ellipsisize and middle-truncates through appendToStringBuffer. join builds pair lists
 * that crossProduct and squareNoIdentity specialize with fixed comparators. minMaxSeparation walks
 * two lists in step using skipToGreaterThanOrEqual.
 */
package com.eldatra.learning.core.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    /**
     * Platform line separator that ends each row or item in arrayToString and
     * listToMultiLineString.
     */
    public final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * formats arrays of arbitrary objects by converting each object in each list to a string. Makes liberal assumptions about the consistency of object string lengths
     */
    public static String arrayToString(List l) {
        // Read from the maxColWidth system property on each call; 0, the default, disables
        // truncation.
        int maxColWidth = Integer.parseInt(System.getProperty("maxColWidth", "0"));

        // The first pass measures one width per inner list, that is per column, using the same
        // formatted strings that the second pass prints.
        int[] maxLen = new int[l.size()];
        
        int i = 0;
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            List elems = (List) it.next();
            maxLen[i] = 0;

            for (Iterator it2 = elems.iterator(); it2.hasNext(); ) {
                Object object = it2.next();
                int len = objectToFormattedString(object, maxColWidth).length();
                if (maxLen[i] < len) {
                    maxLen[i] = len;
                }
            }

            i++;
        }

        boolean done = false;
        int row = 0;
        StringBuffer sb = new StringBuffer();
        StringBuffer rowBuffer = new StringBuffer();
        // Each pass builds one row, and done stays true only once every column is shorter than
        // row. Example: columns [a, bb] and [ccc] give widths 2 and 3 and rows "a |ccc" and "bb|
        // "; the third row would be all empty, so it is dropped.
        while (!done) {
            i = 0;
            done = true;
            rowBuffer.setLength(0);
            for (Iterator it1 = l.iterator(); it1.hasNext(); ) {
                List elems = (List) it1.next();
                String str = "";
                if (row < elems.size()) {
                    done = false;
                    Object obj = elems.get(row);
                    str = objectToFormattedString(obj, maxColWidth);
                }
                
                if (i > 0) {
                    rowBuffer.append('|');
                }
                rowBuffer.append(str);
                for (int t = str.length(); t < maxLen[i]; t++) {
                    rowBuffer.append(' ');
                }
                i++;
            }
            if (!done) {
                sb.append(rowBuffer);
                sb.append(LINE_SEPARATOR);
            }
            row++;
        }
        return sb.toString();
    }

    //finds the longest list in l and returns its size
    private static int getRowCountOfArray(List l) {
        int rows = 0;
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            List elems = (List) it.next();
            if (rows < elems.size()) {
                rows = elems.size();
            }
        }
        return rows;
    }

    /**
     * writes arrays of arbitrary objects to <code>out</code> as a table of rows and fields, converting each object in each list to a string
     */
    public static void writeArray(List l, DataWriter out) throws IOException {
        // The row count comes from the longest column, and missing cells become empty Field
        // elements, so every Row holds one Field per column.
        int rows = getRowCountOfArray(l);

        out.openTag("Table");
        for (int row = 0; row < rows; row++) {
            out.openTag("Row");

            int col = 0;
            for (Iterator it = l.iterator(); it.hasNext(); ) {
                List elems = (List) it.next();
                String str = "";
                if (row < elems.size()) {
                    Object obj = elems.get(row);
                    // Width 0 skips truncation, but line breaks and non-ASCII characters are still
                    // escaped.
                    str = objectToFormattedString(obj, 0);
                }

                out.openTag("Field" + col);
                out.print(str);
                out.closeTag();

                col++;
            }
            out.closeTag();
        }
        out.closeTag();
    }

    /**
     * @param o object to convert to a formatted string
     * @param maxLen max number of columns in the string (0 means no ellipsisize)
     */
    public static String objectToFormattedString(Object o, int maxLen) {
        // Concatenation turns a null o into "null".
        String objStr = o + "";
        return ellipsisize(objStr, maxLen);
    }
     

    /**
     * A lone LF gets a CR before it, a lone CR gets an LF after it, and CR LF passes through
     * unchanged; seenCr tracks whether the previous character was CR. Example: a CR b LF c becomes
     * a CR LF b CR LF c.
     */
    public static String convertToCrLf(String in) {
        StringBuffer sb = new StringBuffer(in.length());
        boolean seenCr = false;
       
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            
            if (!seenCr) {
                if (c == '\n') {
                    sb.append('\r');
                }
            }
            else {
                if (c != '\n') {
                    sb.append('\n');
                }
            }
            
            sb.append(c);

            seenCr = (c == '\r');
        }

        // a trailing lone CR also needs its LF
        if (seenCr) {
            sb.append('\n');
        }
        
        return sb.toString();
    }


    public static String listToMultiLineString(Collection l) {
        return listToMultiLineString(l, 0);
    }

    /**
     * Unlike ellipsisize, this does not escape line breaks, so one element can span several lines.
     */
    public static String listToMultiLineString(Collection l, int maxColumns) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            Object object = it.next();
            appendToStringBuffer(sb, object, maxColumns);
            sb.append(LINE_SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * @param s string to convert
     * @param maxColumns number of columns to allow. If 0, column limit will be ignored
     */
    public static String ellipsisize(String s, int maxColumns) {
        // Escaping happens before truncation, so each backslash-n or backslash-r counts as two
        // columns.
        s = s.replaceAll("\n", "\\\\n");
        s = s.replaceAll("\r", "\\\\r");
        s = s.replaceAll("[^\\p{ASCII}]", "?");
        StringBuffer sb = new StringBuffer();
        appendToStringBuffer(sb, s, maxColumns);
        return sb.toString();
    }

    /**
     * @param sb stringbuffer to append "obj" to 
     * @param obj object to convert to string and append
     * @param maxColumns maximum number of columns allowed in string. If over this number, the string will be ellipsisized. If 0, limit will be ignored.
     */
    public static void appendToStringBuffer(StringBuffer sb, Object obj, int maxColumns) {
        final String ellipsis = "...";
                
        String s = obj.toString();
        
        // Keeps the head and tail around the ellipsis so the result is exactly maxColumns long.
        // Example: maxColumns 10 on 20 characters gives left (10 - 3) / 2 = 3 and a tail of 10 -
        // (3 + 3) = 4.
        if (maxColumns > 0 && s.length() > maxColumns) {
            int left = (maxColumns - ellipsis.length())/2;
            sb.append(s.substring(0, left));
            sb.append(ellipsis);
            sb.append(s.substring(s.length() - (maxColumns - (left + ellipsis.length()))));
        }
        else {
            sb.append(s);
        }
    }
    
    /**
     * Stops at the first element of c2 found in c1; an empty c2 gives false.
     */
    public static boolean containsAny(Collection c1, Collection c2) {
        for (Iterator it = c2.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (c1.contains(obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The comparator always returns 0, so join keeps all l1.size() * l2.size() pairs.
     */
    public static List crossProduct(List l1, List l2) {
        return join(l1, l2, new Comparator() {
            public int compare(Object o1, Object o2) {
                return 0;
            }
        });
    }

    /**
     * Drops only pairs where both sides are the same reference and keeps equal but distinct
     * objects; three distinct objects give 3 * 2 = 6 pairs.
     */
    public static List squareNoIdentity(List l) {
        return join(l, l, new Comparator() {
            public int compare(Object o1, Object o2) {
                return o1 != o2 ? 0 : 1;
            }
        });
    }
    
    /**
     * @param cmp comparator to use
     * @return List of pairs of elements from l1 and l2 for which cmp.compare(elem1, elem2) == 0. If l1 and l2 are large, this may be very large
     */
    public static List join(List l1, List l2, Comparator cmp) {
        // Always runs l1.size() * l2.size() comparisons; pairs come out in l1 order, then l2
        // order.
        List crossProd = new ArrayList();
        
        for (Iterator it1 = l1.iterator(); it1.hasNext(); ) {
            Object o1 = it1.next();
            
            for (Iterator it2 = l2.iterator(); it2.hasNext(); ) {
                Object o2 = it2.next();
                if (cmp.compare(o1, o2) == 0) {
                    crossProd.add(new Pair(o1, o2));
                }
            }
        }
        return crossProd;
    }

    public static String lpad(String s, int l) {
        return lpad(s, l, ' ');
    }

    /**
     * Strings already at least l long are returned without being cut. Example: lpad("7", 3, '0')
     * gives "007".
     */
    public static String lpad(String s, int l, char pad) {
        int sl = s.length();
        
        if (sl >= l) {
            return s;
        }
        
        StringBuffer sb = new StringBuffer();
        for (; sl < l; sl++) {
            sb.append(pad);
        }
        sb.append(s);
        
        return sb.toString();
    }

    /**
     * An empty array gives an empty string, and no separator follows the last element.
     */
    public static String concat(String[] s, char sep) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < s.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(s[i]);
        }
        
        return sb.toString();
    }

    public static String rpad(String s, int l) {
        int sl = s.length();
        
        if (sl >= l) {
            return s;
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append(s);
        for (; sl < l; sl++) {
            sb.append(' ');
        }
        
        return sb.toString();
    }

    /**
     * Treats matrix as rows and returns columns. The column count comes from row 0, so an empty
     * matrix throws, shorter rows throw, and extra elements in longer rows are dropped.
     */
    public static List transpose(List matrix) {
        List out = new ArrayList();
        
        int rows = matrix.size();
        int cols = ((List) matrix.get(0)).size();
        
        for (int j = 0; j < cols; j++) {
            List sourceCol = new ArrayList(rows);
            
            for (int i = 0; i < rows; i++) {
                sourceCol.add(matrixGet(matrix, i, j));
            }
            
            out.add(sourceCol);
        }
        
        return out;
    }
    
    private static Object matrixGet(List matrix, int row, int col) {
        return ((List) matrix.get(row)).get(col);
    }    
    
    /**
     * for use in statements like: for (Iterator it = Util.recursiveFileIterator(f); it.hasNext(); )
     */
    public static Iterator recursiveFileIterator(String filename) {
        // Yields each non-directory File below filename and never the directories themselves; if
        // filename is not a directory or does not exist, it is itself the only element.
        return new RecursiveFileIterator(filename);
    }

    /**
     * m_files holds files ready to return and m_dirs holds directories not yet listed; directories
     * are listed first in, first out, so the walk is breadth first.
     */
    private static class RecursiveFileIterator implements Iterator {
        private LinkedList m_files;
        private LinkedList m_dirs;

        public RecursiveFileIterator(String filename) {
            m_files = new LinkedList();
            m_dirs = new LinkedList();
            addFile(new File(filename));
        }

        public boolean hasNext() {
            // Lists queued directories until a file is ready. next does not do this, so calling it
            // without a true hasNext can make removeFirst throw NoSuchElementException.
            while (m_files.isEmpty()) {
                if (m_dirs.isEmpty()) {
                    return false;
                }

                File dir = (File) m_dirs.removeFirst();
                File[] files = dir.listFiles();
                // unreadable directories are skipped
                if (files == null) {
                    continue;
                }
                for (int i = 0; i < files.length; i++) {
                    addFile(files[i]);
                }
            }
            return true;
        }

        public Object next() {
            return m_files.removeFirst();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        private void addFile(File f) {
            if (f.isDirectory()) {
                m_dirs.add(f);
            }
            else {
                m_files.add(f);
            }
        }
    }

    /**
     * NaN fails both tests and yields 0.
     */
    public static int sign(double d) {
        if (d < 0) {
            return -1;
        }
        else if (d > 0) {
            return 1;
        }
        else {
            return 0;
        }
    }

    public static boolean anyMemberMatches(List l, String re) {
        Pattern pattern = Pattern.compile(re);
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            Object object = it.next();
            // find accepts a match anywhere in the element's string.
            if (pattern.matcher(object.toString()).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * iterates over <code>it</code> until <code>it.next()</code> is &gt;= <code>obj</code>, leaving that element as the next one; returns the number of elements skipped
     */    
    public static int skipToGreaterThanOrEqual(ListIterator it, Comparable obj) {
        int c = 0;
        
        while (it.hasNext()) {
            Comparable next = (Comparable) it.next();
            if (next.compareTo(obj) >= 0) {
                // Stepping back leaves the found element for the caller's next call to next; if no
                // element qualifies, the iterator ends exhausted.
                it.previous();
                return c;
            }
            c++;
        }
        
        return c;
    }
     
    /**
     * Finds smallest and largest number of items in "separators" that lie between consecutive items of "separables"
     */
    public static IntPair minMaxSeparation(List separables, List separators) {
        if (separables.size() < 2) {
            throw new IllegalArgumentException("separables.size() < 2");
        }
        
        Iterator separablesIt = separables.iterator();
        Comparable first = (Comparable) separablesIt.next();
        // Both iterators only move forward, so the results are meaningful only for ascending
        // lists. Separators before the first separable are skipped without being counted, and a
        // separator equal to a separable counts in the gap after it.
        ListIterator separatorsIt = separators.listIterator();
        
        //initialize iterators
        skipToGreaterThanOrEqual(separatorsIt, first);

        IntPair minMax = null;
        
        while (separablesIt.hasNext()) {
            Comparable separable = (Comparable) separablesIt.next();

            // Example: separables 1, 5, 9 and separators 2, 3, 6 give gaps of 2 and then 1, so
            // first is 1 and second is 2.
            int skip = skipToGreaterThanOrEqual(separatorsIt, separable);

            // The first gap seeds both bounds; with two or more separables the loop always runs,
            // so null is never returned.
            if (minMax == null) {
                minMax = new IntPair(skip, skip);
            }
            else {
                if (skip < minMax.first) {
                    minMax.first = skip;
                }
                if (skip > minMax.second) {
                    minMax.second = skip;
                }      
            }
        }
        
        return minMax;
    }

    public static List tokenizeWithRegex(String s) {
        // The default "." makes each character other than a line terminator a token, so "ab" gives
        // [a, b].
        String re = System.getProperty("token.regex", ".");
        Matcher m = Pattern.compile(re).matcher(s);
        List tokens = new ArrayList();
        while (m.find()) {
            tokens.add(m.group());
        }
        return tokens;
    }

    public static void main(String[] args) throws Exception {
        // Prints the token list of the first argument.
        System.out.println(tokenizeWithRegex(args[0]));
    }
}
