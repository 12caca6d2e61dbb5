/*
 * Walks an agent repository hierarchy from its root, or from the id given as second argument, and
 * converts the learn values of every leaf agent's sample documents into user markup entries.
 * Control runs from main through the recursive visitNode to convertAgent, then convertWrapper for
 * each wrapper, then processSampleDocument for each sample, which resolves positions with
 * getCharPositions and node paths with convertId. Each wrapper collects its entries in one
 * WrapperMarkup that is written as cmarkup.xml only when the targetFolder system property is set.
 * An exception while converting one agent is printed and the walk moves on to the next.
 */
package com.eldatra.learning.util;

import com.eldatra.common.data.hierarchy.HierarchicalId;
import com.eldatra.common.persistence.ObjectFactory;
import com.eldatra.learning.core.common.Range;
import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.tokenization.tokenizers.stalker.StalkerToken;
import com.eldatra.wrap.agent.Agent;
import com.eldatra.wrap.agent.Ect;
import com.eldatra.wrap.agent.ExtractionNode;
import com.eldatra.wrap.agent.SampleDocument;
import com.eldatra.wrap.agent.Wrapper;
import com.eldatra.wrap.agent.repository.AgentRepository;
import com.eldatra.wrap.agent.repository.AgentRepositoryLocal;
import com.eldatra.wrap.agent.repository.AgentRepositoryLocalFactory;
import com.eldatra.wrap.agent.repository.LeafNode;
import com.eldatra.wrap.agent.repository.Node;
import com.eldatra.wrap.markup.WrapperMarkup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;

/**
 * Converts the learnValue markup of the agents' sample documents to
 * user markup entries and writes them to cmarkup.xml files.
 *
 * Accepts an optional repository directory and an optional starting id
 * as arguments.
 */
public class AgentConverter
{
    public static void main (String [] args) throws Exception
    {
        // With no arguments the current directory is taken as the repository.
        AgentRepository ar = getAgentRepository (args.length < 1 ? "." : args[0]);
        // Refreshed before the hierarchy is read for the start node.
        ar.refreshHierarchy ();
        Node start = (args.length > 1)
            ? ar.getHierarchy ().getNode (HierarchicalId.newInstance (args[1]))
            : ar.getHierarchy ().getRoot ();
        visitNode (ar, start);
    }

    private static AgentRepository getAgentRepository (String root)
    {
        String repositoryDirectory = null;
        try
        {
            repositoryDirectory = new File (root).getCanonicalPath ();
        }
        catch (IOException e)
        {
            // Canonicalisation failure is rethrown unchecked so the method declares no checked
            // exception.
            throw new RuntimeException (e);
        }
        AgentRepositoryLocalFactory factory =
            (AgentRepositoryLocalFactory) ObjectFactory.getFactory (
                AgentRepositoryLocal.class);
        return (AgentRepository)
            factory.retrieveObject (repositoryDirectory);
    }

    private static void visitNode (AgentRepository ar, Node n)
    {
        System.out.println ("Visiting " + n + "...");
        // Leaves are agents; interior nodes are recursed depth-first in child order.
        if (n instanceof LeafNode)
        {
            convertAgent (ar.getAgent (n.getId ()));
        }
        else
        {
            for (int i = 0; i < n.getChildCount (); i++)
            {
                visitNode (ar, n.getChildNode (i));
            }
        }
    }

    private static void convertAgent (Agent agent)
    {
        // Caught per agent so that one failing agent does not stop the conversion of the remaining
        // hierarchy.
        try
        {
            System.out.println ("Processing " + agent.getName () + "...");

            // Disabled wrappers are converted too.
            Iterator it = agent.getWrappersIncludeDisabled ().iterator ();
            while (it.hasNext ())
            {
                Wrapper wrapper = (Wrapper)it.next ();
                convertWrapper (wrapper);
            }
        }
        catch (Exception e)
        {
            System.out.println ("Unable to convert agent: " + e);
            e.printStackTrace ();
        }
    }

    private static void convertWrapper (Wrapper wrapper)
        throws IOException
    {
        System.out.println ("Processing " + wrapper + "...");
        // Sample files are later resolved relative to this samples directory under the wrapper's
        // folder.
        WrapperMarkup wm = new WrapperMarkup (
            new File (wrapper.getFolderId (), "samples").toString ());

        List sampleDocs = wrapper.getSampleDocuments ();
        Ect ect = wrapper.getEct ();

        // One context per wrapper, built from its tokenizer id and shared by all its samples, so
        // token numbers in learn values are resolved against this tokenizer's output.
        TokenizationContext tokenizationContext =
            TokenizationContext.newInstance (
                wrapper.getTokenizerId (), wrapper.getTokenizerId ());

        Iterator it = sampleDocs.iterator ();

        while (it.hasNext ())
        {
            SampleDocument sampleDocument = (SampleDocument)it.next ();
            processSampleDocument (wm, ect, sampleDocument, tokenizationContext);
            // Released only after the content has been tokenized and all learn values handled.
            sampleDocument.releaseDocument ();
        }
        System.out.println ("wm" + wrapper.getFolderId ());
        // Without targetFolder the conversion runs but nothing is written; the value is joined
        // directly to "Wrappers", so "/out/" yields /out/Wrappers/<folderId>/cmarkup.xml.
        String targetFolder = System.getProperty ("targetFolder");
        if (targetFolder != null)
            save (new File (targetFolder+"Wrappers"+"/"+wrapper.getFolderId ()), wm);
    }

    /**
     * Bit masks for learn value flags: 6 is binary 110, so a value with bit 2 or bit 4 set counts
     * as positioned markup, and bit 1 marks empty markup.
     */
    private static final int MARKUP = 6;
    private static final int EMPTYMARKUP = 1;

    private static void processSampleDocument (
        WrapperMarkup wm, Ect ect, SampleDocument sampleDocument,
        TokenizationContext tokenizationContext)
        throws IOException
    {
        String filename = sampleDocument.getFileName ();
        File sampleFile = new File (wm.getSampleDirectory (), filename);
        System.out.println ("Processing " + sampleFile.getCanonicalPath ()+ "...");
        
        String contents = sampleDocument.getDocument ().getContent ();

        TokenList tokenList = tokenizationContext.tokenize (contents);

        List learnValues = sampleDocument.getLearnValues ();
        // A sample without learn values adds no entries to the wrapper markup.
        if (learnValues == null)
        {
            System.out.println ("no markup.");
        } else {
            Iterator it = learnValues.iterator ();

            while (it.hasNext ())
            {
                SampleDocument.LearnValue learnValue =
                    (SampleDocument.LearnValue)it.next ();
                
                int flags = learnValue.getFlags ();
                Range r;
                // The positioned test comes first, so flags 7 takes this branch; flags 2 gives 2 &
                // 6 = 2 here, while flags 1 gives 1 & 6 = 0 and falls through to the empty-markup
                // branch.
                if ((flags & MARKUP) > 0)
                {
                    r = getCharPositions (tokenList, learnValue);
                    String id = learnValue.getId ();
                    String idtPath = convertId (ect, id);
                    wm.addUserMarkup (filename, idtPath, r.left (), r.right (), null);
                } else if ((flags & EMPTYMARKUP) > 0) {
                    // represent empty markup as a markup entry with 
                    // start, end character positions of -1, -1.
                    String id = learnValue.getId ();
                    String idtPath = convertId (ect, id);
                    wm.addUserMarkup (filename, idtPath, -1, -1, null);
                }
            }
        }
    }

    private static Range getCharPositions (
        TokenList tl, SampleDocument.LearnValue learnValue)
    {
        // Token numbers are 1-based: both at or below zero means character positions are stored
        // directly, both positive means tokens are converted, and a mix throws an Error.
        if (learnValue.getStartToken () <= 0  && learnValue.getEndToken () <= 0)
        {    //no token info
            return new Range (
                learnValue.getStartCharacter (),
                learnValue.getEndCharacter ());
        }
        else if (learnValue.getStartToken () > 0  && learnValue.getEndToken () > 0)
        {   //has token info
            // Subtracting one turns the 1-based token numbers into list indexes.
            StalkerToken t0 =
                (StalkerToken) tl.getToken (learnValue.getStartToken ()-1);
            StalkerToken t1 =
                (StalkerToken) tl.getToken (learnValue.getEndToken ()-1);

            // The end is inclusive, the last character of the end token: a token starting at 40
            // with text "price" ends at 44.
            return new Range (
                t0.getBegin (), t1.getBegin () + t1.getText ().length () - 1);
        }
        throw new Error ("Bad markup: " + learnValue);
    }

    /**
     * Turns a dot-separated node id into a slash path of ECT node names, dropping the first
     * segment. A type 0 node consumes the following segment as a bracketed row index ("x" becomes
     * [-1], "x3" and "3" become [3]); a type 1 node consumes and discards the following segment.
     * For example "r.a.x2", where a is a type 0 node named items, becomes "/items[2]".
     */
    private static String convertId (Ect ect, String id)
    {
        StringTokenizer st = new StringTokenizer (id, ".");

        if (!st.hasMoreTokens ())
        {
            // Reached only for an id with no segments, such as an empty string or only dots.
            throw new Error ("Bad id " + id + "?");
        }

        st.nextElement (); //ignore root's id
        StringBuffer sb = new StringBuffer ();
        while (st.hasMoreTokens ())
        {
            String nodeId = st.nextToken ();
            ExtractionNode node = ect.getNodeWithId (nodeId);
            sb.append ('/');
            sb.append (node.getName ());
            
            if (node.getType () == 0)
            {
                if (st.hasMoreTokens ())
                {
                    String rowId = st.nextToken (); //assumed component
                    sb.append ('[');
                    if (rowId.equals ("x"))
                    {
                        sb.append ("-1");
                    }
                    else if (rowId.startsWith ("x"))
                    {
                        sb.append (rowId.substring (1));
                    }
                    else
                    {
                        sb.append (rowId);
                    }
                    sb.append (']');
                }
            }
            else if (node.getType () == 1)
            {
                if (st.hasMoreTokens ())
                {
                    st.nextToken (); //assumed column
                }
            }
        }
        return sb.toString ();
    }

    private static void save (File folder, WrapperMarkup wm) 
        throws IOException 
    {
        File f = new File (folder, "cmarkup.xml");
        Document doc = new DocumentImpl ();
        // The folder is not created here, so opening the stream throws if it does not exist.
        PrintStream printStream = new PrintStream (new FileOutputStream (f));
        doc.appendChild (wm.toXmlNode (doc));
        Nodes.print (doc, printStream);
        printStream.close ();
    }
}
