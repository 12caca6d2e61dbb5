package com.eldatra.learning.agent.template;

import com.eldatra.common.util.javax.Files;
import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.common.CSVWriter;
import com.eldatra.learning.core.common.ListWrapper;
import com.eldatra.learning.core.template.Template;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.learning.document.ElsyDoc;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.tokenization.tokenizers.stalker.StalkerToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tree of templates: each node's Template splits a document into slots, and each slot is handled
 * by a child RecursiveTemplate. A node with an empty Template is a leaf that takes its whole input
 * as one slot. The statistics counters are static, so every instance shares them.
 */
public class RecursiveTemplate {

    private Template m_template;

    private String m_slotId;

    private List m_slotTemplates;

    private boolean m_matchEmpty;

    private boolean m_matchNonEmpty;

    private static CSVWriter out2;

    private static boolean allowBuildPrintout = false;

    private static boolean printVerbose = false;

    private static boolean printMixedVisibilitySlots = false;

    /**
     * Number used in bitwise-and and -or to mark visibility of tokens.
     */
    public static final int FLAG_VISIBLE = 128;

    /**
     * Private RecursiveTemplate constructor.
     */
    private RecursiveTemplate() {
    }

    /**
     * Private setVisibleFlag. When false the token is left unchanged; when true the FLAG_VISIBLE bit is set in its
     * type.
     * 
     * @param st StalkerToken
     * @param makeVisible boolean
     */
    private static void setVisibleFlag(StalkerToken st, boolean makeVisible) {
        // This only ever sets the bit. A token already flagged visible stays visible when called
        // with false.
        if (makeVisible) {
            int newType = st.getType() | FLAG_VISIBLE;
            st.setType(newType);
        }
    }

    /**
     * Static-public isVisibleToken.
     * 
     * @param t StalkerToken
     * 
     * @return boolean
     */
    public static boolean isVisibleToken(StalkerToken t) {
        return t.hasFlag(FLAG_VISIBLE);
    }

    /**
     * Public static isCharacterReference.
     * 
     * @param str
     * @return boolean
     */
    public static boolean isCharacterReference(String str) {
        // Expects a non-empty string, since charAt(0) throws on "". Matches any text that starts
        // with '&' and ends with ';', such as "&amp;".
        return (str.charAt(0) == '&' && str.charAt(str.length() - 1) == ';');
    }

    /**
     * Marks each token visible or not. Tokens inside an HTML comment are never visible. Outside
     * comments, character references are always visible, and other tokens depend on the flag and
     * type checks below.
     */
    public static void setVisibleFlags(BasicList tokens) {
        boolean markVisible;
        int inside_comment = 0;
        // document loop
        for (int i = 0; i < tokens.size(); i++) {
            StalkerToken st = (StalkerToken) tokens.get(i);
            if (inside_comment > 0)
                markVisible = false;
            else if (isCharacterReference(st.getText()))
                markVisible = true;
            else
                markVisible = !(st.hasFlag(64) || st.isType(7));
            // The flag is set before the comment markers are checked. So the token opening a
            // comment follows the normal rules, while everything after it, including the "-->"
            // token, is hidden. Example: "<!--", "x", "-->", "y" hides x and "-->", and judges y
            // normally.
            setVisibleFlag(st, markVisible);
            if (st.getText().startsWith("<!--"))
                inside_comment++;
            // This resets to zero rather than decrementing, so nested openers all close at the
            // first "-->". A single token that both starts with "<!--" and ends with "-->" opens
            // and closes in the same step, leaving the next token unaffected.
            if (st.getText().endsWith("-->"))
                inside_comment = 0;
        }
    }

    public static void allowBuildPrintout(boolean b) {

        allowBuildPrintout = b;
    }

    /**
     * Public static void, printVerbose.
     * 
     * @param b boolean
     */
    public static void printVerbose(boolean b) {

        printVerbose = b;
    }

    /**
     * Prints the tokens with "| " at each change between visible and hidden runs. The state starts
     * as hidden, so a leading hidden run gets no bar. Example: hidden, visible, visible, hidden
     * prints "a | b c | d".
     */
    public void printMixedVisibilitySlots(BasicList tokens) {

        int totalTokens = tokens.size();
        System.out.print("\nMixed Slot: ");
        boolean visible = false;
        for (int i = 0; i < totalTokens; i++) {
            StalkerToken st = (StalkerToken) tokens.get(i);
            if (isVisibleToken(st)) {
                if (!visible) {
                    System.out.print("| ");
                    System.out.print(st);
                    visible = true;
                } else {
                    System.out.print(st);
                }

            } else {
                if (visible) {
                    System.out.print("| ");
                    System.out.print(st);
                    visible = false;
                } else {
                    System.out.print(st);
                }

            }
            System.out.print(" ");
        }
        System.out.println();
    }

    /**
     * @param subdoc
     * @throws IOException
     */
    public Template.BandedList apply(ElsyDoc subdoc) throws IOException {

        // Bands gathered during a failed match are discarded; null means the subdoc did not match.
        Template.BandedList bl = new Template.BandedList(subdoc);
        boolean matches = apply(subdoc, bl);
        return matches ? bl : null;
    }

    /**
     * @param subdoc
     * @param bl
     * @throws IOException
     */
    public boolean apply(ElsyDoc subdoc, Template.BandedList bl) throws IOException {

        // A leaf takes the whole subdoc as one band and matches any input, empty or not.
        // m_matchEmpty is only consulted on inner nodes.
        if (m_template.size() == 0) {
            bl.add(subdoc);
            return true;
        }

        if (subdoc.size() == 0) {
            if (m_matchEmpty) {
                bl.add(subdoc);
                return true;
            } else {
                return false;
            }
        }

        // apply current template and create
        // flat list of stripes/slots
        Template.BandedList slots = m_template.getSlots(subdoc);
        // A null from getSlots means this node's template does not match the subdoc.
        if (slots == null) {
            System.out.println(m_slotId + " doesn't match template: ");
            if (printVerbose)
                System.out.println(subdoc);
            return false;
        }
        // buildSlots creates exactly one child per slot, so a different count means the template
        // and its children are out of step.
        if (slots.size() != m_slotTemplates.size()) {
            throw new Error("slots.size() != m_slotTemplates.size()");
        }

        // process stripes and slots sequentially
        for (int i = 0; i < slots.size(); i++) {
            ElsyDoc newSubdoc = (ElsyDoc) slots.get(i);
            RecursiveTemplate srt = (RecursiveTemplate) m_slotTemplates.get(i);
            // Stops at the first failing slot; bands already added by earlier slots stay in bl.
            if (!srt.apply(newSubdoc, bl)) {
                return false;
            }
        }
        return true;
    }

    static class TemplateMatchException extends Exception {

        public RecursiveTemplate rt;

        public ElsyDoc doc;

        /**
         * @param rt
         * @param subdoc
         * @param message
         */
        public TemplateMatchException(RecursiveTemplate rt, ElsyDoc subdoc, String message) {

            super(message);
            this.rt = rt;
            doc = subdoc;
        }

    }

    /**
     * Resets the statistics, collects the slots and stripes of the specified document and prints the statistics.
     * 
     * @param subdoc ElsyDoc
     * 
     * @return List
     * @throws IOException
     */
    public List collectIt(ElsyDoc subdoc) throws IOException {

        // The counters are static, so each call starts from zero and only this call's totals are
        // printed and written.
        totalStripes = 0;
        totalStripeTokens = 0;
        totalSlotTokens = 0;
        visibleStripeTokens = 0;
        visibleSlotTokens = 0;
        totalSlots = 0;
        mixedSlots = 0;
        totalMixedTokens = 0;
        visibleSlots = 0;
        hiddenSlots = 0;
        // Visibility flags must be set before collecting, because the slot and stripe counts read
        // them.
        setVisibleFlags(subdoc);
        ArrayList result = new ArrayList();
        try {
            // On a match failure, result stays an empty list, yet the counters accumulated so far
            // are still reported below.
            result = (ArrayList) collectSlotsAndStripes(subdoc, 0);
        } catch (TemplateMatchException tme) {
            System.out.println(tme);
            if (printVerbose) {
                System.out.println(tme.doc);
                System.out.println(tme.rt);
            }
        }
        // Percentages use integer division, e.g. 3 visible of 8 tokens prints 37%. A zero total
        // prints 0 instead of dividing.
        System.out.println(" Total Stripes: " + totalStripes + "\n" + " Total stripe tokens: " + totalStripeTokens
                + " visible: " + (totalStripeTokens > 0 ? visibleStripeTokens * 100 / totalStripeTokens : 0)
                + "%\n" + " Total slot tokens: "
                + totalSlotTokens + " visible: "
                + (totalSlotTokens > 0 ? visibleSlotTokens * 100 / totalSlotTokens : 0) + "%\n"
                + " Total mixed slot tokens: " + totalMixedTokens + "\n" + " Total Slots: " + totalSlots + "\n"
                + " Mixed:  " + mixedSlots + "\n" + " Visible: " + visibleSlots + "\n" + " Hidden: " + hiddenSlots);
        // out2 is assigned only by main. Seven fields are written per document, in the order of
        // main's column titles.
        if (out2 != null) {
            out2.print(Integer.toString(totalStripes));
            out2.print(Integer.toString(totalStripeTokens));
            out2.print(Integer.toString(totalSlots));
            out2.print(Integer.toString(mixedSlots));
            out2.print(Integer.toString(totalMixedTokens));
            out2.print(Integer.toString(visibleSlots));
            out2.print(Integer.toString(hiddenSlots));
        }
        return result;
    }

    /**
     * One entry of collectSlotsAndStripes's result: a slot or stripe with its tokens and nesting
     * depth. The optional marker is true for stripes and false for slots.
     */
    static class TaggedTokens {

        String m_tag;

        BasicList m_tokens;

        int m_depth;

        boolean m_optional;

        /**
         * TaggedTokens constructor.
         * 
         * @param tag String
         * @param tokens BasicList
         * @param depth int
         * @param optional boolean
         */
        TaggedTokens(String tag, BasicList tokens, int depth, boolean optional) {

            m_tag = tag;
            m_tokens = tokens;
            m_depth = depth;
            m_optional = optional;
        }

        /**
         * Returns the string reporesentation. Only maxTokens are printed. To print all tokens pass -1.
         * 
         * @param maxTokens
         * @return
         */
        public String toString(int maxTokens) {

            return m_depth + " " + m_optional + " " + m_tag + stringifyTokens(m_tokens, maxTokens);
        }

    }

    public int visibleCount(BasicList l) {
        int result = 0;
        for (int i = 0; i < l.size(); i++) {
            StalkerToken st = (StalkerToken) l.get(i);
            if (isVisibleToken(st))
                result++;
        }
        return result;
    }

    public int visibleCount(List l) {
        int result = 0;
        for (int i = 0; i < l.size(); i++) {
            StalkerToken st = (StalkerToken) l.get(i);
            if (isVisibleToken(st))
                result++;
        }
        return result;
    }

    /**
     * True when the slot has both visible and hidden tokens.
     * 
     * @param subdoc BasicList
     * 
     * @return boolean
     */
    public boolean isMixedSlot(BasicList subdoc) {
        int total = subdoc.size();
        int visibleCount = visibleCount(subdoc);
        // An empty slot has 0 visible out of 0 total, so it is never mixed.
        return ((visibleCount != 0) && (visibleCount != total));
    }

    /**
     * True when all tokens of the slot are visible.
     * 
     * @param subdoc BasicList
     * 
     * @return boolean
     */
    public boolean isVisibleSlot(BasicList subdoc) {

        int total = subdoc.size();
        int visibleCount = visibleCount(subdoc);
        // An empty slot also passes this check, so the caller counts empty slots as visible.
        return (visibleCount == total);
    }

    /**
     * True when no token of the slot is visible.
     * 
     * @param subdoc BasicList
     * 
     * @return boolean
     */
    public boolean isHiddenSlot(BasicList subdoc) {

        int visibleCount = visibleCount(subdoc);
        return (visibleCount == 0);
    }

    private static int totalSlots;

    private static int totalStripes;

    private static int totalStripeTokens;

    private static int totalSlotTokens;

    private static int visibleStripeTokens;

    private static int visibleSlotTokens;

    private static int mixedSlots;

    private static int totalMixedTokens;

    private static int visibleSlots;

    private static int hiddenSlots;

    /**
     * @param subdoc
     * @return all tokens as a string
     */
    public String stringifyTokens(BasicList subdoc) {

        return stringifyTokens(subdoc, -1);
    }

    /**
     * Recursively collects slots and stripes into the returned list.
     * 
     * @param subdoc document to recurse into slots/stripes.
     * @param depth nesting depth recorded with the collected tokens
     * @throws IOException
     * @throws TemplateMatchException when the template does not match the document
     */
    public List collectSlotsAndStripes(ElsyDoc subdoc, int depth) throws IOException, TemplateMatchException {

        // Depth falls as the recursion descends: the caller passes a start value and children get
        // depth - 1. A leaf tags its slot one below the depth it received, and stripes are tagged
        // at the node's own depth.
        List result = new ArrayList();

        // the leaf node of the recursive template represents a single slot
        if (m_template.size() == 0) {
            // A leaf: the whole subdoc is one slot and is counted in the statistics.
            totalSlots++;
            // tokens which appear between stripes
            // this list represents either visible or hidden slot.
            TaggedTokens tt = new TaggedTokens("Slot: ", subdoc, depth - 1, false);
            result.add(tt);
            {

                int totalTokens = subdoc.size();
                int visibleCount = visibleCount(subdoc);
                int hiddenCount = totalTokens - visibleCount;
                totalSlotTokens += totalTokens;
                visibleSlotTokens += visibleCount;
                if (printVerbose)
                    System.out.println("Tokens: Visible: " + visibleCount + " Hidden:  " + hiddenCount + " "
                            + stringifyTokens(subdoc));
                // The three cases are tried in order and exclude each other; an empty slot lands
                // in the visible case.
                if (isMixedSlot(subdoc)) {
                    mixedSlots++;
                    totalMixedTokens += subdoc.size();
                    if (printMixedVisibilitySlots)
                        printMixedVisibilitySlots(subdoc);
                } else if (isVisibleSlot(subdoc)) {
                    visibleSlots++;
                } else if (isHiddenSlot(subdoc)) {
                    hiddenSlots++;
                }

            }
            return result;
        }

        // ends recursion when empty subdoc is passed in
        if (subdoc.size() == 0)
            return result;

        // apply current template
        Template.MatchInfo mi = m_template.apply(subdoc, false);
        // Unlike apply, a mismatch here throws and aborts the whole collection.
        if (!mi.matched())
            throw new TemplateMatchException(this, subdoc, mi.getMessages());
        Template.BandedList slots = mi.getBandedList();
        if (slots.size() != m_slotTemplates.size())
            throw new Error("slots.size() != m_slotTemplates.size()");

        // process stripes and slots sequentially
        for (int i = 0; i < slots.size(); i++) {

            ElsyDoc newSubdoc = (ElsyDoc) slots.get(i);

            // collect stripe (i.e. captured tokens)
            if (i > 0) {
                // There is one more slot than stripes, so stripe i-1 is paired with slot i. It is
                // added before slot i's contents, giving the text order slot0 contents, stripe0,
                // slot1 contents, stripe1, slot2 contents.
                List stripeTokens = m_template.getStripe(i - 1).toList();
                TaggedTokens st = new TaggedTokens("Stripe: ", new ListWrapper(stripeTokens), depth, true);
                totalStripes++;
                totalStripeTokens += stripeTokens.size();
                visibleStripeTokens += visibleCount(stripeTokens);
                result.add(st);

            }

            // get slot contents
            RecursiveTemplate srt = (RecursiveTemplate) m_slotTemplates.get(i);
            List ss = srt.collectSlotsAndStripes(newSubdoc, depth - 1);
            result.addAll(ss);

        }

        return result;
    }

    /**
     * @param subdocs docs with which to populate the template object
     * @throws IOException
     */
    public static RecursiveTemplate build(List subdocs) throws IOException {

        // The root id is "r"; children append ".index", e.g. "r.0" or "r.1.2".
        return build(subdocs, "r");
    }

    /**
     * @param subdocs docs with which to populate the template object
     * @param id
     * @return
     * @throws IOException
     */
    private static RecursiveTemplate build(List subdocs, String id) throws IOException {

        final RecursiveTemplate rt = new RecursiveTemplate();
        rt.m_slotId = id;

        // add non-empty subdocs to template
        buildRoot(rt, subdocs);

        // build sub-templates for the slots unless this is a leaf
        if (rt.m_template.size() > 0)
            buildSlots(rt, subdocs);

        return rt;
    }

    @Override
    public String toString() {

        return m_template.toString();
    }

    public String toString(int level) {

        final StringBuffer sb = new StringBuffer();
        // One space of indent per level; the pad holds 20 spaces, so level must be 0 to 20.
        sb.append("                    ".substring(0, level));
        sb.append(m_slotId);
        sb.append(" templateSize=" + m_template.size());
        sb.append(" m_matchEmpty=" + m_matchEmpty);
        sb.append(" m_matchNonEmpty=" + m_matchNonEmpty);
        sb.append("\r\n");
        if (m_slotTemplates != null) {
            for (final Iterator it = m_slotTemplates.iterator(); it.hasNext();) {
                RecursiveTemplate rt = (RecursiveTemplate) it.next();
                sb.append(rt.toString(level + 1));
            }
        }
        return sb.toString();
    }

    /**
     * Long lists are shortened to about max tokens, the middle replaced by the total count.
     * 
     * @param tokens
     * @param max
     * @return
     */
    public static String stringifyTokens(BasicList tokens, int max) {

        StringBuffer sb = new StringBuffer("[ ");
        for (int i = 0; i < tokens.size(); i++) {

            // Prints the first max/2 tokens, then the total, then the last max - max/2 tokens.
            // Example: with 10 tokens and max 4 it prints tokens 0 and 1, "...10...", then tokens
            // 8 and 9. A max of 0 or less prints every token.
            if (max > 0 && tokens.size() > max && i == max / 2) {
                sb.append("..." + tokens.size() + "...");
                i = tokens.size() - (max - max / 2);
            }
            sb.append(tokens.get(i)).append(" ");
        }
        sb.append(" ]");
        return sb.toString();
    }

    /**
     * @param rt
     * @param subdocs
     * @throws IOException
     */
    private static void buildRoot(RecursiveTemplate rt, List subdocs) throws IOException {

        rt.m_template = new Template();
        rt.m_matchEmpty = false;
        rt.m_matchNonEmpty = false;
        int nonEmptyCount = 0;
        for (Iterator it = subdocs.iterator(); it.hasNext();) {

            ElsyDoc subdoc = (ElsyDoc) it.next();
            if (subdoc.size() > 0) {
                rt.m_matchNonEmpty = true;
                rt.m_template.add(subdoc);
                nonEmptyCount++;
            } else {
                rt.m_matchEmpty = true;
            }
        }
        // With fewer than two non-empty samples the template is replaced by an empty one. The node
        // becomes a leaf matching empty and non-empty input alike.
        if (nonEmptyCount <= 1) {
            // match everything if we have at most one non-empty doc
            rt.m_template = new Template();
            rt.m_matchEmpty = true;
            rt.m_matchNonEmpty = true;
        }
    }

    /**
     * @param rt
     * @param subdocs
     * @throws IOException
     */
    private static void buildSlots(RecursiveTemplate rt, List subdocs) throws IOException {

        // A template yields one more slot than its size.
        final int slotCount = rt.m_template.size() + 1;

        // build structure to contain slot lists
        final List slotList = new ArrayList(slotCount);
        for (int i = 0; i < slotCount; i++) {
            slotList.add(new ArrayList());
        }

        // get slots for each document
        for (final Iterator it = subdocs.iterator(); it.hasNext();) {

            ElsyDoc subdoc = (ElsyDoc) it.next();
            // Empty documents contribute no slots; buildRoot has already recorded them through
            // m_matchEmpty.
            if (subdoc.size() > 0) {

                // Every non-empty document was added to the template in buildRoot, so this call is
                // expected to match it.
                Template.BandedList slots = rt.m_template.getSlots(subdoc);
                for (int i = 0; i < slots.size(); i++) {

                    // Slot list i gathers the i-th slot of each non-empty document, in input
                    // order, as the training set for child i.
                    List slot = (List) slotList.get(i);
                    ElsyDoc s = (ElsyDoc) slots.get(i);
                    slot.add(s);
                }
            }
        }

        // create sub-templates for slots
        rt.m_slotTemplates = new ArrayList(slotCount);
        int i = 0;
        for (final Iterator it = slotList.iterator(); it.hasNext();) {

            List slot = (List) it.next();
            rt.m_slotTemplates.add(build(slot, rt.m_slotId + "." + i));
            i++;
        }
    }

    /**
     * Processes command-line arguments.
     * 
     * @param args String[]
     */
    public static File[] processArgs(String[] args) {

        // indicates whether command-line includes specific files
        boolean specifyInputFiles = true;

        // more command-line args exist
        boolean moreOptionArgs = true;

        boolean directorySpecified = false;

        // -d dir
        File directory = new File(".");

        // index into the arguments
        int argIndex = 0;

        File[] inputFiles;

        // With no arguments, or "?", prints usage and exits.
        if (args.length == 0 || args[0].equals("?")) {

            System.out.println("Usage: RecursiveTemplate <options> <input files>");
            System.out.println("where possible options include:");
            System.out.println("  -d   Specify a directory where the input files would be found.");
            System.out.println("       Defaults to the current directory.");
            System.out.println("  -all Specifies that all files in the input directory are to be included.");
            System.out.println();
            System.exit(0);

        } else {

            // Options are read until the first argument that is neither -d nor -all; every
            // argument after that is a file name.
            while (moreOptionArgs && argIndex < args.length) {

                try {

                    if (args[argIndex].equalsIgnoreCase("-d")) {

                        // directory was specified
                        directory = new File(args[argIndex + 1]);
                        directorySpecified = true;
                        if (!directory.isDirectory()) {
                            System.out.println("Specified directory not found. ");
                            System.exit(1);
                        }
                        argIndex += 2;
                    } else if (args[argIndex].equalsIgnoreCase("-all")) {
                        // all files were to be included..
                        // ignore other file names
                        specifyInputFiles = false;
                        // With -all, the remaining names are ignored and every HTML file in the
                        // directory is used.
                        argIndex++;
                    } else {
                        // no more args
                        moreOptionArgs = false;
                    }
                } catch (NullPointerException npe) {

                    // just display the error and proceed
                    System.out.println("Illegal argument signature.");
                }
            }

        }

        if (specifyInputFiles) {

            // get files
            int inputFileCount = args.length - argIndex;
            inputFiles = new File[inputFileCount];
            for (int i = 0; i < inputFileCount; i++) {

                File file;
                if (directorySpecified) {
                    // Relative names resolve against the -d directory when one was given.
                    file = new File(directory, args[i + argIndex]);
                } else {
                    file = new File(args[i + argIndex]);
                }
                if (!file.exists()) {
                    System.out.println("File not found: " + file.getPath());
                    System.exit(1);
                }
                inputFiles[i] = file;
            }

        } else {

            // use all html files from directory
            inputFiles = directory.listFiles(Files.getHTMLFileFilter());
        }

        return inputFiles;
    }

    /**
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {

        allowBuildPrintout(false);
        printVerbose(false);

        File[] f = processArgs(args);

        // out2 is assigned before any collectIt call, so the statistics go to out2.csv.
        out2 = new CSVWriter(new FileOutputStream("out2.csv"));
        TokenizationContext tokenizationContext = TokenizationContext.newInstance("Stalker", "Stalker");

        for (int i = 0; i < f.length; i++) {
            // Header row: each file name is followed by six blanks, spanning seven columns for the
            // seven statistics written per document.
            out2.print(f[i].getName());
            out2.print("");
            out2.print("");
            out2.print("");
            out2.print("");
            out2.print("");
            out2.print("");
        }
        out2.printrs();

        for (int i = 0; i < f.length; i++) {
            out2.print("Stripes");
            out2.print("Str Toks");
            out2.print("Slots");
            out2.print("Mix Slts");
            out2.print("Mix Toks");
            out2.print("Vis Slts");
            out2.print("Hid Slts");
        }
        out2.printrs();
        // templates constructed from two to five documents
        for (int fileCount = 2; fileCount <= 5; fileCount++) {
            List templateDocs = new ArrayList();
            List allDocs = new ArrayList();
            System.out.print("\n\n\nTemplate constructed from: ");
            // Templates are built from the first fileCount files. At least five input files are
            // needed, since this loop and the matching loop below reach the fifth file.
            for (int i = 0; i < fileCount; i++) {
                templateDocs.add(new DefaultElsyDoc(f[i], tokenizationContext));
                System.out.print(f[i].getName() + " ");
            }
            System.out.println("");
            for (int i = 0; i < f.length; i++)
                allDocs.add(new DefaultElsyDoc(f[i], tokenizationContext));

            RecursiveTemplate rt = RecursiveTemplate.build(templateDocs, "0");
            // out.csv is reopened without append for each template size, so only the last
            // iteration's content remains.
            CSVWriter out = new CSVWriter(new FileOutputStream("out.csv"));
            // sample from all (including those that participated in template construction)
            for (int ii = 0; ii < 5; ii++) {
                if (printVerbose)
                    System.out.println("*************** Matching ***************");

                ElsyDoc subdoc = (ElsyDoc) allDocs.get(ii);
                System.out.println("\n" + ii + " " + subdoc.getFilename() + " ");
                out.print(subdoc.getFilename());

                // try regular template match
                Template.BandedList bl = rt.apply(subdoc);
                boolean result = (bl != null);

                // Each collectIt call adds seven statistics to out2. Five documents per template
                // size make a 35-field row, lining up with the first five header groups.
                List ss = rt.collectIt(subdoc);
                int cc = 0;
                for (int i = 0; i < ss.size(); i++) {
                    TaggedTokens tt = (TaggedTokens) ss.get(i);
                    BasicList tokens = tt.m_tokens;
                    if (tt.m_tag.equals("Stripe: "))
                        cc += tokens.size();

                }
                if (printVerbose)
                    System.out.println(result);
                out.printrs();

            }
            out.close();
            // One out2 row per template size.
            out2.printrs();
        }
    }
}
