/*
 * Learns extraction rules for wrapper markup, runs the learned rules over sample pages, and
 * prints, for each leaf path on each page, the status and the counts of true positives, false
 * positives and false negatives. main reads the options, then tests either one wrapper directory
 * or every wrapper under each agent subdirectory of the current directory. For each wrapper, a
 * rule is learned and parsed for every ECT path, and each rule is attached to a node in a tree
 * that MarkupEctMap builds on demand. That tree is run over every page listed in the idt markup,
 * and the extracted token spans are compared with the marked-up spans in an Experiment. Problems
 * along the way become Experiment status codes, and all results are printed only after every
 * wrapper has been processed.
 */
package com.eldatra.wrap.test;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.learning.stalker.ect.EctPath;
import com.eldatra.learning.stalker.ect.EctPathPart;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.ddt.DdtPath;
import com.eldatra.wrap.extract.ExtractedNode;
import com.eldatra.wrap.extract.ExtractedNodeVisitor;
import com.eldatra.wrap.extract.ExtractionContext;
import com.eldatra.wrap.extract.core.EctNode;
import com.eldatra.wrap.extract.core.ExtractionAlgorithm;
import com.eldatra.wrap.extract.core.GroupEctNode;
import com.eldatra.wrap.extract.core.LeafEctNode;
import com.eldatra.wrap.extract.core.ListEctNode;
import com.eldatra.wrap.extract.core.NonExtractingGroupEctNode;
import com.eldatra.wrap.extract.core.Range;
import com.eldatra.wrap.extract.parser.ExtractionParser;
import com.eldatra.wrap.extract.rules.AbstractRule;
import com.eldatra.wrap.extract.rules.DataRuleException;
import com.eldatra.wrap.idt.IdtPath;
import com.eldatra.wrap.markup.ItemMarkup;
import com.eldatra.wrap.markup.WrapperMarkup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

import org.w3c.dom.Document;

public class Learning {

    private static final String MARKUP_FILENAME = "markup.xml";
    private static final String IDT_FILENAME = "idt.xml";
    private static final String WRAPPER_DIR = "Wrappers";

    /**
     * Assigned once by main. The wrapper test reads exitOnNullRule from it, so it must be set
     * before runWrapperTest is called.
     */
    private static Options opt;

    /**
     * Compute PRF values.
     */
    public static void main(String[] args) throws Exception {

        opt = processArgs(args);

        /*
         * For accumulating the experiments into a list, then reporting them to the console together.
         */

        ArrayList experimentList = new ArrayList();

        // One tokenization context is shared by all wrappers. It is used for rule learning, for
        // rule parsing and for tokenizing every sample page.
        TokenizationContext tokenizationContext = TokenizationContext.newInstance("Stalker", "Stalker");

        // With -wrapper, the directory path string also serves as the experiment key.
        if (opt.oneWrapperOnly) {
            runWrapperTest(opt.wrapperDir, new File(opt.wrapperDir), experimentList, tokenizationContext);

        } else {
            File currentDirectory = new File(opt.agentDir);
            File[] agents = currentDirectory.listFiles();
            // Only subdirectories of the agent directory are treated as agents; plain files are
            // skipped.
            for (int i = 0; i < agents.length; ++i) {
                if (agents[i].isDirectory()) {
                    runAgentTest(agents[i], experimentList, tokenizationContext);
                }
            }
        }

        /*
         * Print all results.
         */

        Iterator it = experimentList.iterator();
        // Each Experiment's toString already ends with the line separator, so print is used
        // instead of println.
        while (it.hasNext()) {
            System.out.print(it.next());
        }
    }

    /**
     * "-wrapper" consumes the next argument as the wrapper directory, "-exitOnNullRule" sets the
     * flag, and any other argument is ignored. agentDir is always ".".
     */
    public static Options processArgs(String[] args) {
        Options opt = new Options();
        opt.agentDir = ".";
        for (int i = 0; i < args.length; ++i) {
            if (args[i].equals("-wrapper")) {
                opt.oneWrapperOnly = true;
                ++i;
                opt.wrapperDir = args[i];
            } else if (args[i].equals("-exitOnNullRule")) {
                opt.exitOnNullRule = true;
            }
        }
        return opt;
    }

    public static void runAgentTest(File agentDirectory, List experimentList, TokenizationContext tokenizationContext) {
        System.err.println("Processing agent: " + agentDirectory + "...");
        File wrapperDirectory = new File(agentDirectory, WRAPPER_DIR);
        File[] wrappers = wrapperDirectory.listFiles();
        // listFiles returns null when the Wrappers entry is missing or is not a directory; such an
        // agent adds no experiments.
        if (wrappers == null) {
            return;
        }
        for (int i = 0; i < wrappers.length; ++i) {
            runWrapperTest(wrappers[i].getPath(), wrappers[i], experimentList, tokenizationContext);
        }
    }

    /**
     * Loads markup.xml and idt.xml independently, and any exception during a load only records a
     * NOMARKUP or NOIDT experiment. If both files fail, two records are added and nothing runs. If
     * only the idt is missing, the markup is used both as the learning source and as the source of
     * pages and truth spans.
     */
    public static void runWrapperTest(String key, File wrapperDirectory, List experimentList, TokenizationContext tokenizationContext) {
        System.err.println("Processing wrapper: " + wrapperDirectory + "...");
        WrapperMarkup markup = null;
        WrapperMarkup idt = null;
        try {
            Document doc = Nodes.parse(new File(wrapperDirectory, MARKUP_FILENAME));
            markup = WrapperMarkup.fromXmlNode(doc.getDocumentElement());
            markup.setWrapperDirectory(wrapperDirectory);
        } catch (Exception e) {
            System.err.println("Warning: No markup.");
            experimentList.add(new Experiment(key, Experiment.NOMARKUP));
        }
        try {
            Document doc = Nodes.parse(new File(wrapperDirectory, IDT_FILENAME));
            idt = WrapperMarkup.fromXmlNode(doc.getDocumentElement());
            idt.setWrapperDirectory(wrapperDirectory);
        } catch (Exception e) {
            System.err.println("Warning: No idt.");
            experimentList.add(new Experiment(key, Experiment.NOIDT));
        }

        if (markup != null && idt != null) {
            runWrapperTest(key, markup, idt, experimentList, tokenizationContext);
        } else if (markup != null) {
            runWrapperTest(key, markup, markup, experimentList, tokenizationContext);
        }
    }

    /**
     * Run precision recall on a wrapper's markup.
     */
    public static void runWrapperTest(String key, WrapperMarkup markup, WrapperMarkup idt, List experimentList, TokenizationContext tokenizationContext) {
        // The inner try lets an IOException wrapped in a FetchRuntimeException escape to the outer
        // IOException handler, while every other fetch failure is recorded as FETCHERROR.
        try {
            try {
                /*
                 * Do the learning.
                 */

                EctMarkup em = markup.getStalkerMarkup(tokenizationContext);
                // One map per wrapper, so every learned rule for this wrapper attaches to the same
                // node tree whose root is later passed to extraction.
                MarkupEctMap map = new MarkupEctMap(em);
                SortedSet ectPaths = em.getEctPaths();
                Iterator it = ectPaths.iterator();
                while (it.hasNext()) {
                    EctPath path = (EctPath) it.next();
                    System.err.println(path);
                    // A null result means no rule could be learned for this path.
                    String ruleText = em.learnRule(path);
                    System.err.println(ruleText);
                    // A path without a learned rule is recorded as a failure and skipped.
                    if (ruleText == null) {
                        if (opt.exitOnNullRule) {
                            // Ends the whole program immediately, so experiments collected so far
                            // are never printed.
                            System.exit(1);
                        }
                        experimentList.add(new Experiment(key, Experiment.STALKERFAILED));
                        continue;
                    }
                    // Any exception from here on leaves the loop, because the handlers sit outside
                    // it. The remaining paths of this wrapper are then skipped, and one status
                    // experiment is recorded for the wrapper.
                    AbstractRule rule = ExtractionParser.createRule(ruleText, tokenizationContext);
                    // getNode resolves a row path to its parent's node. A row path's rule
                    // therefore becomes the list node's iteration rule, while the list path's own
                    // rule becomes its item extraction.
                    EctNode node = map.getNode(path);
                    if (node instanceof GroupEctNode) {
                        ((GroupEctNode) node).setItemExtraction(rule);
                    } else if (node instanceof ListEctNode) {
                        if (em.isRowPath(path)) {
                            ((ListEctNode) node).setIteration(rule);
                        } else {
                            ((ListEctNode) node).setItemExtraction(rule);
                        }
                    } else if (node instanceof LeafEctNode) {
                        ((LeafEctNode) node).setItemExtraction(rule);
                    }
                }
                /*
                 * Run the extractor.
                 */
                Set pageIdSet = idt.pageIdSet();
                // Pages come from the idt markup, while the paths tested on them come from the
                // learning markup.
                Iterator pageIdIt = pageIdSet.iterator();
                while (pageIdIt.hasNext()) {
                    String pageId = (String) pageIdIt.next();

                    String samplePath = idt.getSamplePath(pageId);
                    com.eldatra.wrap.document.main.Document doc = com.eldatra.wrap.document.main.Document.loadFromFile(samplePath, false);
                    ExtractionContext ctx = new ExtractionContext(doc);
                    String contents = doc.getContent();
                    // The range spans every token of the page, so extraction starts from the root
                    // over the whole document.
                    Range range = new Range(tokenizationContext.tokenize(contents));
                    ExtractedNode extracted = ExtractionAlgorithm.extractIdt(ctx, map.getRoot(), range, contents);
                    /*
                     * Test this page.
                     */
                    Set ddtPaths = markup.getDdtPaths();
                    Iterator ddtPathIt = ddtPaths.iterator();
                    while (ddtPathIt.hasNext()) {
                        DdtPath ddtPath = (DdtPath) ddtPathIt.next();
                        // Only leaf paths are scored, giving one experiment per leaf path per
                        // page, keyed as wrapper, path and page joined by tabs.
                        if (markup.isLeafPath(ddtPath)) {
                            Experiment exp = runExperiment(key + "\t" + ddtPath.toString() + "\t" + pageId, idt, pageId, ddtPath, extracted);
                            experimentList.add(exp);
                        }
                    }
                }
            } catch (FetchRuntimeException e) {
                // An IOException wrapped in a FetchRuntimeException is unwrapped and rethrown,
                // which sends it to the outer IOException handler and records it as IOERROR.
                Throwable t = e.getInnermostThrowable();
                if (t instanceof IOException) {
                    // Rethrown outside the inner try, this is caught by the outer IOException
                    // handler and recorded as IOERROR.
                    throw (IOException) t;
                }
                experimentList.add(new Experiment(key, Experiment.FETCHERROR));
            }
        } catch (DataRuleException e) {
            // parse error
            e.printStackTrace();
            experimentList.add(new Experiment(key, Experiment.BADRULE));
        } catch (IOException e) {
            e.printStackTrace();
            experimentList.add(new Experiment(key, Experiment.IOERROR));
        } catch (Exception e) {
            e.printStackTrace();
            experimentList.add(new Experiment(key, Experiment.UNKNOWNEXCEPTION));
        }
    }

    /**
     * @param key A unique key for this experiment.
     * @param path A ddt path.
     * @param extractedNode Must represent a root node.
     */
    private static Experiment runExperiment(String key, WrapperMarkup wm, String pageId, final DdtPath path, ExtractedNode extractedNode) {
        /*
         * Add the truth items.
         */
        final Experiment exp = new Experiment(key, Experiment.OK);
        // Truth spans come from the given markup's computed token bounds. A span with a negative
        // bound, or with its end before its begin (for example begin 5 and end 3), is dropped,
        // while begin 5 and end 5 is kept.
        List markups = wm.getItemMarkups(pageId, path);
        Iterator it = markups.iterator();
        while (it.hasNext()) {
            ItemMarkup markup = (ItemMarkup) it.next();
            int itemBegin = markup.getComputedBegin();
            int itemEnd = markup.getComputedEnd();
            if (itemBegin >= 0 && itemEnd >= 0 && itemEnd >= itemBegin) {
                exp.addTruth(new Extract(itemBegin, itemEnd));
            }
        }
        /*
         * False positives and true positives.
         */
        extractedNode.visitSelfAndDescendents(new ExtractedNodeVisitor() {

            public void visit(ExtractedNode node) {
                IdtPath idtPath = node.getIdtPath();
                if (idtPath.matches(path)) {
                    int itemBegin = node.getFirstTokenPosition();
                    int itemEnd = node.getLastTokenPosition();
                    if (itemBegin >= 0 && itemEnd >= 0 && itemEnd >= itemBegin) {
                        // Two identical hypothesis spans with one matching truth span count as one
                        // true positive and one false positive, because the first match removes
                        // the truth item.
                        exp.addHypothesis(new Extract(itemBegin, itemEnd));
                    }
                }
            }
        });
        return exp;
    }

    /**
     * Builds the extraction node tree for one EctMarkup on demand, keyed by EctPath in a TreeMap.
     * Each path gets at most one node, created and attached to its parent's node the first time it
     * is requested.
     */
    public static class MarkupEctMap {

        private TreeMap m_map;

        private EctPath m_rootPath;

        private EctMarkup m_em;

        public MarkupEctMap(EctMarkup em) {
            m_em = em;
            m_map = new TreeMap();
            // The result of add is what becomes the root key. Every later parent lookup ends at
            // this entry.
            m_rootPath = new EctPath();
            // The root path is the single ROOT part. Its node is a non-extracting group that only
            // holds children.
            m_rootPath = m_rootPath.add(new EctPathPart(EctPathPart.ROOT));
            EctNode rootNode = new NonExtractingGroupEctNode();
            rootNode.setName("root");
            m_map.put(m_rootPath, rootNode);
        }

        /**
         * Row paths map to the node of their parent; missing nodes are created
         * and attached to their parent node.
         */
        public EctNode getNode(EctPath path) {
            // No map entry is ever created for a row path. Recursion for other paths stops at the
            // first ancestor already in the map, at the latest the root.
            if (m_em.isRowPath(path)) {
                return getNode(path.getParent());
            } else {
                Object child = m_map.get(path);
                if (child == null) {
                    if (m_em.isLeafPath(path)) {
                        child = new LeafEctNode();
                    } else if (m_em.isListPath(path)) {
                        child = new ListEctNode();
                    } else if (m_em.isGroupPath(path)) {
                        child = new GroupEctNode();
                    } else {
                        // A path that is not yet in the map and is none of leaf, list or group
                        // stops the run with an Error.
                        throw new Error("no type for: " + path);
                    }
                    EctPath parentPath = path.getParent();
                    // The parent is resolved, and created if needed, before the child is stored.
                    // If the parent is a leaf node, the child is stored in the map but attached to
                    // no parent.
                    EctNode parentNode = getNode(parentPath);
                    if (parentNode instanceof GroupEctNode) {
                        ((GroupEctNode) parentNode).getChildren().add(child);
                    } else if (parentNode instanceof NonExtractingGroupEctNode) {
                        ((NonExtractingGroupEctNode) parentNode).getChildren().add(child);
                    } else if (parentNode instanceof ListEctNode) {
                        ((ListEctNode) parentNode).getChildren().add(child);
                    }
                    ((EctNode) child).setName(path.getLast().getName());
                    m_map.put(path, child);
                }
                return (EctNode) child;
            }
        }

        public EctNode getRoot() {
            // Returns the root node created in the constructor.
            return (NonExtractingGroupEctNode) m_map.get(m_rootPath);
        }
    }

    /**
     * Class that represents a learning or tokenizing test on
     * a wrapper.
     */
    private static class Experiment {

        /**
         * No error.
         */
        public static final int OK = 0;

        /**
         * Could not handle some files.
         */
        public static final int IOERROR = 1;

        /**
         * Could not even parse the wrapper rules.
         */
        public static final int BADRULE = 2;

        /**
         * Some fetch exception besides IOException.
         */
        public static final int FETCHERROR = 3;

        /**
         * Something we haven't seen before.
         */
        public static final int UNKNOWNEXCEPTION = 4;

        /**
         * Skipped because of no markup.
         */
        public static final int NOMARKUP = 5;

        /**
         * Skipped because of no idt.
         */
        public static final int NOIDT = 6;

        /**
         * Skipped because stalker failed.
         */
        public static final int STALKERFAILED = 7;

        /**
         * The right answers. After all the items in the hypotheses
         * set have been added, the remaining items in this set are
         * counted as false negatives.
         */
        private HashSet m_truth;

        /**
         * True iff hypotheses have been added.
         */
        private boolean m_testing;

        /**
         * The number of true positives.
         */
        private int m_truePositives;

        /**
         * The number of false positives.
         */
        private int m_falsePositives;

        /**
         * The human-readable tag at the beginnning.
         */
        private String m_key;

        /**
         * The status code.
         */
        private int m_status;

        /**
         * Constructor.
         */
        public Experiment(String key, int status) {
            // The status is fixed at construction. Only OK experiments accumulate truth and
            // hypotheses.
            m_truth = new HashSet();
            m_testing = false;
            m_truePositives = 0;
            m_falsePositives = 0;
            m_status = status;
            m_key = key;
        }

        /**
         * Add a truth item.
         */
        public void addTruth(Object obj) {
            // Every truth item must be added before the first hypothesis, or the false-negative
            // count would mix phases.
            if (m_testing) {
                throw new RuntimeException("Testing has started.");
            }
            m_truth.add(obj);
        }

        /**
         * Add a hypothesis item.
         */
        public void addHypothesis(Object obj) {
            m_testing = true;
            // Matching relies on Extract's value equality, so a hypothesis counts as a true
            // positive only when both token bounds equal those of a remaining truth span.
            if (m_truth.contains(obj)) {
                m_truth.remove(obj);
                ++m_truePositives;
            } else {
                ++m_falsePositives;
            }
        }

        /**
         * Get the number of true positives.
         */
        public int getTruePositives() {
            return m_truePositives;
        }

        /**
         * Get the number of false positives.
         */
        public int getFalsePositives() {
            return m_falsePositives;
        }

        /**
         * Get the number of false negatives.
         */
        public int getFalseNegatives() {
            // After all hypotheses are added, unmatched truth spans are the false negatives.
            // Before any hypothesis is added, this is simply the truth count.
            return m_truth.size();
        }

        public String toString() {
            // For example, an OK experiment with 3 true positives, 1 false positive and 2 false
            // negatives prints "0", the key, "3", "1" and "2" separated by tabs. A non-OK
            // experiment prints only its status and key.
            return getStatus() + "\t" + getKey() + (getStatus() == OK ? "\t" + getTruePositives() + "\t" + getFalsePositives() + "\t" + getFalseNegatives() : "") + System.getProperty("line.separator");
        }

        public int getStatus() {
            return m_status;
        }

        public String getKey() {
            return m_key;
        }
    }

    /**
     * An inclusive token span used as the set element for both truth and hypotheses, compared by
     * value.
     */
    private static class Extract {

        private int m_firstToken;

        private int m_lastToken;

        public Extract(int first, int last) {
            m_firstToken = first;
            m_lastToken = last;
        }

        /**
         * Determines equality by committing to == on the token
         * positions.
         */
        public boolean equals(Object obj) {
            Extract extract = (Extract) obj;
            return m_firstToken == extract.m_firstToken && m_lastToken == extract.m_lastToken;
        }

        public int hashCode() {
            // The sum is consistent with equals. Different spans can share a hash, for example
            // (2,5) and (3,4) both give 7, yet they are not equal.
            return m_firstToken + m_lastToken;
        }
    }

    /**
     * The command-line options.
     */
    private static class Options {

        /**
         * Set by processArgs. wrapperDir is only read when oneWrapperOnly is true.
         */
        public boolean oneWrapperOnly;

        public String agentDir;

        public String wrapperDir;

        public boolean exitOnNullRule;
    }
}
