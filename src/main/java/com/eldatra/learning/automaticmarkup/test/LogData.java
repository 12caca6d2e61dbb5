package com.eldatra.learning.automaticmarkup.test;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
* A class whose objects input log files and make the data available for use.
* <BR><BR>The LogData objects read in and parse one or more log files
* and collect their data into a single table.  It is then possible to
* pick out columns of this data by name.
*/
public class LogData {

    /**
    * A table containing the data in the log files.
    */
    private Table m_table = new Table();

    /**
    * Create a LogData Object.
    * @param files - An array of names of files containing log data that this
    * LogData object will take advantage of data from.
    */
    public LogData(String[] files) throws Exception
    {
        // Every file is parsed into the one shared table, so columns with the same name in
        // different files merge into one.
        for(int i = 0; i < files.length; i++)
        {
            FileInputStream in = new FileInputStream(files[i]);
            try
            {
                LogDataLexer lexer = new LogDataLexer(in);
                LogDataParser parser = new LogDataParser(lexer);
                parser.file(m_table);
            }
            finally
            {
                in.close();
            }
        }
    }

    /**
    * Get the list of data items in the named column, printing each item.
    * @param col - The name of the column from which to extract the data.
    * @return ArrayList new ArrayList(data list)
    */
    public ArrayList itemData(String col) throws Exception {
        // Null or missing cells are left out, so the list can be shorter than the row count. An
        // unknown name yields an empty list.
        ArrayList l = m_table.column(col);
        Iterator it = l.iterator();
        while (it.hasNext()) {
            System.out.println(it.next());
        }
        return l;
    }

    /**
    * Get a list of column names from a space or comma separated String.
    * @param col - The column names, separated by spaces or commas.
    * @return ArrayList new ArrayList(column names)
    */
    public ArrayList columnNames(String col) {
        ArrayList l = new ArrayList();
        // Spaces and commas both split, and runs of them give no empty names, so "a, b" yields [a,
        // b].
        StringTokenizer st = new StringTokenizer(col, " ,");
        while (st.hasMoreTokens()) {
            l.add(st.nextToken());
        }
        return l;
    }

    /**
    * Get a list of lists of data items, one list for each named column.
    * @param col - The column names, separated by spaces or commas.
    * @return ArrayList new ArrayList(list of data list)
    */
    public ArrayList listData(String col) {
        ArrayList l = new ArrayList();
        StringTokenizer st = new StringTokenizer(col, " ,");
        while (st.hasMoreTokens()) {
            // Lists come in the same order that columnNames gives for the same string.
            ArrayList data = m_table.column(st.nextToken());
            System.out.println(data);
            l.add(data);
        }
        return l;
    }
}
