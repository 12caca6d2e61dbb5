package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.PropertyNotFoundException;
import com.eldatra.learning.core.common.TypedProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

/**
 * Process-wide settings, loaded once when the class is initialized. Later sources override earlier
 * ones: built-in defaults, then the file named by the system property "rulesearch.properties",
 * then system properties of the same names.
 */
public class Properties
{
    private static TypedProperties m_props;

    static
    {
	// Every name read through the getters should have a default here. updateFromSystem only looks
	// at names that already exist, so a system property with an unknown name is ignored.
	java.util.Properties defaults = new java.util.Properties();
	defaults.setProperty("maxsearch", "5000");
	defaults.setProperty("lmlength", "1");
	defaults.setProperty("debugwithgui", "false");
	defaults.setProperty("initiallandmarkhalfwidth", "5");
	defaults.setProperty("initiallandmarkcount", "200");
	defaults.setProperty("maxdisjuncts", "5");
	defaults.setProperty("noinit", "false");

	// This doesn't really work any longer because when forming negative
	// constraints, we use any matcher.  The exponential wildcard discovery
	// really happens on negative constraints.
	defaults.setProperty("nowildcards", "false");

	// This property instructs the algorithm to expect the same number of
	// positive constraints on each iteration.  Set to "false" by default
	defaults.setProperty("iterationonly", "false");

	// This overrides the fact that the pick negative algorithm will
	// return null if the negative example has a different set of matchers
	// than the positive example.  This property makes the pos/neg
	// constraints sync up such that an exception never arises.
	// The property nowildcards currently shortcuts some of these
	// same mechanisms -- maybe we should set idtrequired to true
	// when nowildcards is false.
	defaults.setProperty("idtrequired", "false");

	// This property will force the landmark to contain
	// no negatives at all; it bypasses the soft-negative mechanism
	defaults.setProperty("nonegatives", "false");

	// This prevents the begin landmark from appearing in templates
	defaults.setProperty("nobegin", "false");

	// This is the same as nobegin, but for the end landmark.
	defaults.setProperty("noend", "false");

	// This makes the algorithm ignore templates altogether
	defaults.setProperty("notemplates", "false");

	// This makes the algorithm ignore the forward search
	defaults.setProperty("noforward", "false");

	// Same as noforward, only at the backward search
	defaults.setProperty("nobackward", "false");

	// This instructs the program to ignore the suggestion
	// of potential field augmentation where possible
	// in order to obtain more specific rules.
	defaults.setProperty("keepspecific", "false");

	// This is a hack in place to allow us to remove *blocks*
	// of html (such as the html code that appears before
	// every page of a site)
	defaults.setProperty("stoptokentext", "");

	// This will cause the search to ignore positions in the
	// document where markup occurred.  This will give us the
	// ability to bootstrap regions of the document
 	defaults.setProperty("nomarkuptokens", "true");

	// This threshold is used to determine stop tokens.
	defaults.setProperty("markupfreqratiothreshold", "5");

	// This represents the minimum number of times a content term
	// must appear in markup before we log it.  This is to prevent
	// phrases like ". " being excluded
	defaults.setProperty("minexamplesforcontent", "2");

	// The defaults are chained rather than copied. A file entry hides a default without changing
	// it, and propertyNames still lists default-only names.
	java.util.Properties fromFile = new java.util.Properties(defaults);
	// A missing or unreadable file only prints a warning. The defaults and system properties still
	// apply.
	try
	{
	    String filename = System.getProperty("rulesearch.properties");
	    if (filename != null)
	    {
	        FileInputStream in = new FileInputStream(filename);
	        try
	        {
	            fromFile.load(in);
	        }
	        finally
	        {
	            in.close();
	        }
	    }
	}
	catch (IOException e)
	{
	    // Ignore...
	    System.err.println("Warning: " + e);
	}

	// This runs after the file is loaded, so a system property wins over both. For example,
	// -Dmaxsearch=10000 replaces the default of 5000. System properties set after class
	// initialization are never seen.
	updateFromSystem(fromFile);

	m_props = new TypedProperties(fromFile);
    }

    ////////////////////////////////////////////////////////////
    // Get Typed Properties Methods.
    ////////////////////////////////////////////////////////////

    public static String getPropertyAsString(String name)
    {
	// An unknown name becomes an Error, so a misspelled name fails at first use instead of
	// returning null.
	try
	{
	   return m_props.getPropertyAsString(name);
	}
	catch(PropertyNotFoundException e) {
	    throw new Error(e.toString());
	}
    }

    public static int getPropertyAsInt(String name)
    {
	try
	{
           return m_props.getPropertyAsInt(name);
	}
	catch(PropertyNotFoundException e) {
	    throw new Error(e.toString());
	}
    }

    public static double getPropertyAsDouble(String name)
    {
	try
	{
           return m_props.getPropertyAsDouble(name);
	}
	catch(PropertyNotFoundException e) {
	    throw new Error(e.toString());
	}

    }

    public static boolean getPropertyAsBoolean(String name)
    {
	// Unlike the other getters, this one has no catch for PropertyNotFoundException.
	return m_props.getPropertyAsBoolean(name);
    }

    public static void list(PrintWriter out)
    {
	m_props.list(out);
    }

    public static String listToString()
    {
	StringWriter s = new StringWriter();
	list(new PrintWriter(s));
	return s.toString();
    }

    ////////////////////////////////////////////////////////////
    // helper methods
    ////////////////////////////////////////////////////////////

    private static void updateFromSystem(java.util.Properties props)
    {
	java.util.Properties systemProps = System.getProperties();
        Enumeration e = props.propertyNames();
	while (e.hasMoreElements())
	{
	    String name = (String)e.nextElement();
	    String val = systemProps.getProperty(name);
	    if (val != null)
	    {
		// The value is stored in the top-level table, above the chained defaults.
		props.put(name, val);
	    }
	}
    }

    ////////////////////////////////////////////////////////////
    // main (test program)
    ////////////////////////////////////////////////////////////

    public static void main(String [] args) throws Exception
    {
	System.out.println(listToString());
	System.out.println(getPropertyAsBoolean("keepspecific"));
	System.out.println(getPropertyAsBoolean("nobegin"));
    }
}
