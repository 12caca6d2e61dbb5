package com.eldatra.learning.automaticmarkup.test;

import antlr.ANTLRException;

import com.eldatra.learning.automaticmarkup.AutomaticMarkup;
import com.eldatra.learning.automaticmarkup.OrdinaryMarkupNode;
import com.eldatra.learning.automaticmarkup.TokenTypeNode;
import com.eldatra.learning.automaticmarkup.TokenizableDocument;
import com.eldatra.tokenization.api.Token;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
* A class whose objects are only used for testing the OMU system.
* <BR><BR>
* 
* <B>Usage</B>: java Test 
* <I>testfolder columnSpecifier logFile1 logFile2 ...</I>
* <BR>
* <IL><I>testfolder</I> is the name of a Folder in which Test pages are
* to be found.</IL>
* <IL><I>columnSpecifier</I> is a String which names one or more columns,
* separated by commas, whose data is used for Training purposes.</IL>
* <IL><I>logFileN</I> is the name of a file which contains log data.</IL><BR>
*
* <P>Running the Test program will result in the processing of a set of pages
* contained in the specified test folder.  The examples come from one or
* more Log Files.  If a single column is named, its data is used as individual
* example items; otherwise the named columns are used as example lists.
* The test pages are then automatically marked up, and the system prints
* out the contents of the generated markup trees.</P>
*/
public class Test {

    /**
    * Just create a static TokenizationContext that the other methods can
    * get to.
    */
    private static TokenizationContext m_tokenizationContext =
        TokenizationContext.newInstance("Basic", "Basic");

    /**
    * Main method for this test class.
    */
    public static void main(String[] args)
    {
        System.out.println("Starting up");
        try {
            // Only test6 runs; test4 and test5 are not called from here.
            test6(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * Read the contents of the file specified by name into a String and
    * return that String.
    * @param fileName A Filename for the file that needs to be
    * read into a String.
    * @return A String containing the contents of the file
    * specified by name into a String, or null if it cannot be read.
    */
    public static String readIntoString(String fileName)
    {
        try {
            BufferedReader in =
                new BufferedReader(new FileReader(fileName));
            StringBuffer buffer = new StringBuffer("");
            String line;
            // readLine drops line endings, so each line is followed by a newline: the lines "a"
            // and "b" read as "a\nb\n".
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            in.close();
            return buffer.toString();
        } catch (IOException e) {
            System.out.println("Error: Could not read the file: " + fileName);
        }
        // On a read error the page has no contents.
        return null;
    }

    /**
     * For each token of a fixed passage, prints whether it satisfies each token type, going top
     * down.
     */
    public static void test4(String[] inputArguments)
        throws ANTLRException, IOException
    {
        String passage = "Abc 15 xyz2";
        TokenList tl = m_tokenizationContext.tokenize(passage);
        for (Iterator it = tl.iterator(); it.hasNext(); ) {
            Token token = (Token) it.next();
            System.out.println("Token: " + token.getText());
            for (Iterator tt = TokenTypeNode.getTopDownIterator(); tt.hasNext(); ) {
                TokenTypeNode ttn = (TokenTypeNode) tt.next();
                System.out.print("   " + ttn + "   ");
                if (ttn.satisfiesTokenType(token)) {
                    System.out.println("yes");
                } else {
                    System.out.println("no");
                }
            }
        }
    }

    /**
    * Mark up the test pages using example items read from the standard input.
    */
    public static void test5(String[] inputArguments)
        throws IOException
    {
        AutomaticMarkup amu = new AutomaticMarkup();
        // Get the example items from the standard input.
        ArrayList lines = new ArrayList();
        LineNumberReader in =
            new LineNumberReader(new InputStreamReader(System.in));
        String line;
        // Each line is one example item, read until end of input.
        while ((line = in.readLine()) != null) {
            lines.add(line);
        }
        amu.inputExampleItems(lines, m_tokenizationContext);

        // inputArguments[0] must name the test folder; the example items come only from standard
        // input.
        inputTestPages(amu, inputArguments[0]);

        // At this point, amu should have both an array of documents, 
        // and an OMU+ Legacy Tree. Now automatically mark up the tree.
        amu.automaticallyMarkupTestPages(m_tokenizationContext);
        
        System.out.println("Legacy Tree after Markup:");
        amu.getLegacyMarkupTree().display();
        
        // Now display the produced OMU Trees.
        for (Iterator it = amu.getTestMarkupTrees().iterator(); it.hasNext(); ) {
            OrdinaryMarkupNode omuTree = (OrdinaryMarkupNode) it.next();
            System.out.println("Here is an OMU tree for the page: " +
                omuTree.getPage());
            omuTree.display();
            System.out.println();
            System.out.println();
        }
        System.out.println("DONE");
    }

    /**
    * Mark up the test pages using examples taken from the given log files.
    */
    public static void test6(String[] inputArguments)
        throws Exception
    {
        AutomaticMarkup amu = new AutomaticMarkup();
        // Remove the parsed off arguments from the inputArguments
        String[] logFiles = new String[inputArguments.length - 2];
        System.arraycopy(inputArguments, 2, logFiles, 0, logFiles.length);
        LogData logData = new LogData(logFiles);
        // If we don't find a comma, then assume that log data will
        // be in individual columns.
        if (inputArguments[1].indexOf(",") < 0) {
            amu.inputExampleItems(logData.itemData(inputArguments[1]),
                m_tokenizationContext);
        } else {
            // The names and the lists both come from the same string, so their orders correspond.
            amu.inputExampleLists(logData.columnNames(inputArguments[1]),
                logData.listData(inputArguments[1]),
                m_tokenizationContext);
        }

        inputTestPages(amu, inputArguments[0]);

        // At this point, amu should have both an array of documents, 
        // and an OMU+ Legacy Tree. Now automatically mark up the tree.
        amu.automaticallyMarkupTestPages(m_tokenizationContext);
        
        System.out.println("Legacy Tree after Markup:");
        amu.getLegacyMarkupTree().display();
        
        // Now display the produced OMU Trees.
        for (Iterator it = amu.getTestMarkupTrees().iterator(); it.hasNext(); ) {
            OrdinaryMarkupNode omuTree = (OrdinaryMarkupNode) it.next();
            System.out.println("Here is an OMU tree for the page: " +
                omuTree.getPage());
            omuTree.display();
            System.out.println();
            System.out.println();
        }
        System.out.println("DONE");
    }

    /**
    * Read in the HTML test pages from the specified Directory and add them
    * to the automatic markup as test pages.
    */
    public static void inputTestPages(AutomaticMarkup amu, String testFolderName)
    {
        TokenizableDocument testDoc;
        
        // Get a list of all of the test files contained within the
        // Directory that was passed in on the command line.
        File tf = new File(testFolderName);
        // list returns null when the path is not a readable directory, and the loop below then
        // throws NullPointerException.
        String[] testFiles = tf.list();

        for (int i = 0; i < testFiles.length; i++) {
            // Read all of the test File Document contents into
            // new instances of TokenizableDocument and add them
            // to the array of test pages which the automatic 
            // markup needs to generate.
            String docFileName = testFolderName + "/" + testFiles[i];
            // If we don't recognize the HTML ending of this file, then
            // we don't bother to read it in.
            if (docFileName.endsWith("html") || docFileName.endsWith("htm")) {
                String docString = readIntoString(docFileName);
                // A page that could not be read is left out.
                if (docString == null)
                    continue;
                // The documents are named "DocN" where N is the index of
                // the file in the directory listing
                String docName = "Doc" + i;
                System.out.println(docName + " = " + docFileName);
                testDoc = new TokenizableDocument(docString, docName);
                amu.addTestPage(testDoc);
            }
        }
    }
}
