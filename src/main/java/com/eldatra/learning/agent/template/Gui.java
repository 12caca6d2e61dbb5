/*
 * Opens a Swing file list and a display pane for documents tokenized with the Stalker tokenizer.
 * Pressing Execute builds a RecursiveTemplate from the selected files. It applies the template to
 * the first listed file and shows that text with stripes and slots highlighted. Each run's bands
 * are stored in m_styles and passed to the next run's setStyles, so text that was a stripe before
 * and lies in a slot now gets its own color. Arguments name either explicit files or a directory
 * whose HTML files are all used.
 */
package com.eldatra.learning.agent.template;

import com.eldatra.common.util.javax.Files;
import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.learning.document.ElsyDoc;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.tokenization.tokenizers.stalker.StalkerToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

// Builds a RecursiveTemplate from the files selected in a list and shows
// the first file colored by the stripes and slots the template finds
class Gui implements ActionListener
{	ArrayList m_files;										// The set of files we are considering
	/**
	 * Indexed by band style: 0 is plain (a null style), 1 is a slot overlapping an earlier stripe,
	 * and 2 is a stripe.
	 */
	Style[] m_backgrounds;										// The different colors for what is matched
	/**
	 * Holds the previous Execute's bands and starts empty, so the first run marks no overlaps.
	 */
	Bands m_styles;												// What docs are matched
	JTextPane m_text;
	StyledDocument doc;
	JList lw;
	JScrollPane filePane;
	JScrollPane scrollPane;
	JFrame displayWindow;

	/**
	 * Each XFile tokenizes its file at once, so a file that fails to load aborts construction.
	 * List order matches m_files, which lets the selected indices index m_files directly.
	 */
	Gui( File[] f) throws Exception
	{	DefaultListModel dlm = new DefaultListModel();
		m_files = new ArrayList();
		for( int i = 0; i < f.length; i++)
		{	XFile xfile = new XFile(f[i]);
			m_files.add( xfile);
			dlm.addElement( xfile);
		};
		JFrame fileWindow = new JFrame("File Window");
		fileWindow.setBounds( 50, 100, 400, 800);
		fileWindow.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
		Container p1 = fileWindow.getContentPane();
		p1.setLayout( new BorderLayout());
		lw = new JList( dlm);
		filePane = new JScrollPane( lw);
	 	p1.add( filePane, BorderLayout.CENTER);
		JButton b1 = new JButton("Execute");
		b1.addActionListener( this);
		p1.add( b1, BorderLayout.SOUTH);
		fileWindow.setVisible( true);

		displayWindow = new JFrame("DisplayWindow");
		displayWindow.setBounds( 450, 100, 1000, 800);
		displayWindow.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);

		m_text = new JTextPane();
		doc = (StyledDocument)m_text.getDocument();
		Style grayBackground = doc.addStyle( "Gray", null);
			StyleConstants.setBackground( grayBackground, new Color( 128, 255, 255));
		Style lightGrayBackground = doc.addStyle( "lightGray", null);
			StyleConstants.setBackground( lightGrayBackground, new Color( 255, 255, 176));
		m_backgrounds = new Style[3];
		m_backgrounds[0] = null;
		m_backgrounds[1] = lightGrayBackground;
		m_backgrounds[2] = grayBackground;
		m_styles = new Bands();

		scrollPane = new JScrollPane( m_text);
		displayWindow.setContentPane( scrollPane);
		displayWindow.setVisible( true);
	};
	public void actionPerformed( ActionEvent e)
	{	System.out.print("\n\n\nTemplate constructed from: ");
		ArrayList ff = new ArrayList();
		try
		{	doc.remove( 0, doc.getLength());
			m_text.paint( m_text.getGraphics());
			System.out.print("\nTemplate constructing from: ");
			int indicies[] = lw.getSelectedIndices();
			for( int i = 0; i < indicies.length; i++)
			{	XFile file = (XFile)m_files.get( indicies[i]);
				ElsyDoc subdoc = file.getSubdoc();
				System.out.print( file + " ");
				ff.add( subdoc);
			};
			System.out.println();
			RecursiveTemplate rt = RecursiveTemplate.build( ff);
			System.out.println("Template Constructed");
			// The template is applied to the first listed file whether or not it was selected.
			// With no files, get(0) throws, and the catch below prints the error.
			ElsyDoc appliedSubdoc = ((XFile)m_files.get( 0)).getSubdoc();
			// setStyles receives the previous bands to find former stripes, and its result
			// replaces them for the next run.
			m_styles = setStyles( rt, appliedSubdoc, m_styles);
			displayDoc( doc, appliedSubdoc, m_styles);
			m_text.setCaretPosition( 0);
			System.out.println("Document Displayed");
		}
		catch (Exception ee)
		{	System.out.println( ee);
			ee.printStackTrace();
		};
	};

	// Fills the JTextPane doc with subdoc broken into segments and colored according to bands.
	// The start of doc holds a legend of colors
	public void displayDoc(StyledDocument doc, ElsyDoc subdoc, Bands bands)
		throws BadLocationException, IOException
	{	// Clear the window
		doc.remove( 0, doc.getLength());
		// Get a String to manipulate the characters
		String contents = subdoc.getContents();
		int end = 0;
		// Set up the key at the start of doc
		doc.insertString( doc.getLength(), "***********************\n"
			+ "KEY:\n", m_backgrounds[ 0]);
		doc.insertString( doc.getLength(), "Stripe\n", m_backgrounds[2]);
		doc.insertString( doc.getLength(), "Previous stripe now slot\n", m_backgrounds[1]);
		doc.insertString( doc.getLength(), "Slot\n"
			+ "***********************\n\n", m_backgrounds[0]);
		// Print the parts identified as stripe and slot
		for( int i = 0; i < bands.size(); i++)
		{	// Print whatever is beginning here between the current end and the current start as black
			// For example, bands (5,9) and (12,15) on a 20-character text write plain 0-5, styled
			// 5-9, plain 9-12, styled 12-15 and then plain 15-20 below the loop.
			int start = end;
			end = bands.getStart( i);
			if( end > start) doc.insertString( doc.getLength()
				, contents.substring( start, end), m_backgrounds[0]);
			// Print out the segment
			start = end;
			end = bands.getEnd( i);
			doc.insertString( doc.getLength(), contents.substring( start, end)
				,m_backgrounds[ bands.getStyle( i)]);
		};
		// Writes whatever follows the last band as plain text, or the whole text when there are no
		// bands.
		int start = end;
		end = contents.length();
		doc.insertString( doc.getLength(), contents.substring(start, end), m_backgrounds[0]);
	};

	// Sets "styles" of the slots and stripes according to rt and returns them.
	public Bands setStyles( RecursiveTemplate rt, ElsyDoc subdoc, Bands oldStyles)
		throws IOException, Exception
	{	Bands result = new Bands();
		// Collect the tagged tokens
		List tokenList = rt.collectIt( subdoc);
		// Each non-empty tagged token run spans from its first token's begin to the end of its
		// last token.
		for( int i = 0; i < tokenList.size(); i++)
		{	RecursiveTemplate.TaggedTokens tt = (RecursiveTemplate.TaggedTokens)tokenList.get( i);
			BasicList tokens = tt.m_tokens;
			if( tokens.size() > 0)
			{	// Put this stripe into result
				int start = ((StalkerToken)(tokens.get( 0))).getBegin();
				StalkerToken last = (StalkerToken)(tokens.get( tokens.size() - 1));
				// The end is exclusive: a last token beginning at 40 with text "abc" ends the span
				// at 43.
				int end = last.getBegin() + last.getText().length();
				// Compute the style
				int style = ( tt.m_tag.equals("Stripe: ") ? 2 : 0);
				if( style == 2) result.add( start, end, 2);
				else
				{	// Mark where this slot overlaps a previous stripe
					// For example, an old stripe 10-30 and a slot 20-50 add a style-1 band 20-30,
					// while a slot 30-50 only touches the stripe and adds nothing.
					for( int j = 0; j < oldStyles.size(); j++)
					{	if( oldStyles.getStyle( j) == 2)
						{	int iStart = Math.max( oldStyles.getStart( j), start);
							int iEnd = Math.min( oldStyles.getEnd( j), end);
							if( iEnd > iStart) result.add( iStart, iEnd, 1);
						};
					};
				};
			};
		};
		return result;
	};

	/**
	 * Three parallel lists hold each band's start, end and style index, and add appends to all
	 * three together. Bands keep insertion order with no sorting or overlap checks.
	 */
	public class Bands
	{	private ArrayList m_start, m_end, m_styleIndex;
		Bands()
		{	m_start = new ArrayList();
			m_end = new ArrayList();
			m_styleIndex = new ArrayList();
		};
		public void add( int start, int end, int styleIndex) throws Exception
		{	m_start.add( new Integer( start));
			m_end.add( new Integer( end));
			m_styleIndex.add( new Integer( styleIndex));
		};
		public int getStart( int index)
		{	return ((Integer)m_start.get( index)).intValue();
		};
		public int getEnd( int index)
		{	return ((Integer)m_end.get( index)).intValue();
		};
		public int getStyle( int index)
		{	return ((Integer)m_styleIndex.get( index)).intValue();
		};
		public int size(){ return m_start.size();};
		public String stringify()
		{	StringBuffer result = new StringBuffer("");
			for( int i = 0; i < m_start.size(); i++)
				result.append( m_start.get( i) + " "
				+ m_end.get( i) + " " + m_styleIndex.get( i) + "\n");
			return result.toString();
		};
	};

	// This static nested class just makes each file's name its selection toString
	static class XFile
	{	private File m_file;										// The associated document file
		ElsyDoc m_subdoc;											// This is actually used
		/**
		 * Tokenizes the file once, so every Execute reuses the same document object.
		 */
		XFile( File f) throws IOException
		{	m_file = f;
            TokenizationContext tokenizationContext = TokenizationContext.newInstance( 
                "Stalker", "Stalker" );
			m_subdoc = new DefaultElsyDoc( f, tokenizationContext);
		};
		/**
		 * The JList displays entries through this method, so it shows file names only.
		 */
		public String toString(){ return m_file.getName();};
		public File getFile(){ return m_file;};
		public ElsyDoc getSubdoc(){ return m_subdoc;};
	};

	/**
	 * Both frames use EXIT_ON_CLOSE, so closing either one ends the program.
	 */
	public static void main(String[] args) throws Exception
	{	File[] f = processArgs( args);
		Gui window = new Gui( f);
	};

	/**
	 * Process the args.
	 */
	public static File[] processArgs(String[] args)
	{
		// Options are read left to right until the first argument that is neither -d nor -all, and
		// the remaining arguments are file names. For example, "-d docs a.html b.html" returns
		// docs/a.html and docs/b.html.
		boolean specifyInputFiles = true;
		boolean moreOptionArgs = true;
		boolean directorySpecified = false;
		File directory = new File(".");
		int argIndex = 0;

		// Process the command line.
		if (args.length == 0 || args[0].equals("?"))
		{
			// With no arguments or a leading "?", the usage text is printed and the program exits
			// with status 0.
			System.out.println("Usage: RecursiveTemplate <options> <input files>");
			System.out.println("where possible options include:");
			System.out.println("  -d   Specify a directory where the input files would be found.");
			System.out.println("       Defaults to the current directory.");
			System.out.println("  -all Specifies that all files in the input directory are to be included.");
			System.out.println();
			System.exit(0);
		} else
			while (moreOptionArgs && argIndex < args.length)
			{
				try
				{
					if (args[argIndex].equalsIgnoreCase("-d"))
					{
						directory = new File(args[argIndex + 1]);
						directorySpecified = true;

						if (!directory.isDirectory())
						{
							System.out.println("Specified directory not found. ");
							System.exit(1);
						}

						argIndex += 2;
					} else if (args[argIndex].equalsIgnoreCase("-all"))
					{
						specifyInputFiles = false;
						argIndex++;
					} else
					{
						moreOptionArgs = false;
					}
				} catch (NullPointerException e)
				{
					System.out.println("Illegal argument signature.");
				}
			}

		File[] inputFiles = null;

		// With -all, file names after the options are ignored and the filter's HTML files in the
		// directory are returned. listFiles returns null if the directory cannot be read.
		if (specifyInputFiles)
		{
			int inputFileCount = args.length - argIndex;
			inputFiles = new File[inputFileCount];

			for (int i = 0; i < inputFileCount; i++)
			{
				File file;

				if (directorySpecified)
					file = new File(directory, args[i + argIndex]);
				else
					file = new File(args[i + argIndex]);

				// Any missing file stops the program with status 1 before the windows open.
				if (!file.exists())
				{
					System.out.println("File not found: " + file.getPath());
					System.exit(1);
				}

				inputFiles[i] = file;
			}
		} else
		{
			inputFiles = directory.listFiles(Files.getHTMLFileFilter());
		}

		return inputFiles;
	}
};
