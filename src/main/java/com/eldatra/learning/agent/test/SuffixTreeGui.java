/*
 * Swing viewer that builds a suffix tree from the tokens of the first file named on the command
 * line, merges the tokens of each further file into it, and shows the result as a JTree. main
 * opens the frame with an empty tree first and installs the real model through updateTree only
 * after every merge. buildTree and addChildren call each other recursively to mirror the suffix
 * tree, with children sorted by label. The remaining helpers build a token-map model from node
 * positions, or row and column nodes from RowTemplate data for a node.
 */
package com.eldatra.learning.agent.test;

import com.eldatra.learning.agent.template.RowTemplate;
import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.common.Pair;
import com.eldatra.learning.core.stdalgo.suffixtree.DefaultTokenMapModel;
import com.eldatra.learning.core.stdalgo.suffixtree.SuffixTree;
import com.eldatra.learning.core.stdalgo.suffixtree.TokenMap;
import com.eldatra.learning.core.template.Template;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class SuffixTreeGui {
    public static void main(String[] args) throws Exception {

        // If the system look and feel can't be set, the error is only printed and startup goes on
        // with the default look.
        try {
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            System.err.println("Error loading L&F: " + exc);
        }
        // One context tokenizes both the base document and every merged file, so all inputs are
        // tokenized in the same way.
        TokenizationContext tokenizationContext = TokenizationContext.newInstance("Stalker", "Stalker");
        Pair treePair = makeFramedScrollableTree();
        JTree tree = (JTree) treePair.first;
        TokenMap tokenMap = (TokenMap) treePair.second;
        // args[0] is required; running with no arguments throws ArrayIndexOutOfBoundsException
        // here.
        BasicList tokens = new DefaultElsyDoc(new File(args[0]), tokenizationContext);
        SuffixTree t = new SuffixTree(tokens.toList());

        for (int i = 1; i < args.length; i++) {

            // If the "clone" system property is set to any value, a new SuffixTree is built from
            // the current one before each merge, and the merge goes into that new tree.
            if (System.getProperty("clone") != null) {
                System.out.println("cloning");
                t = new SuffixTree(t);
            }
            // merge input into system
            TokenList tokenList = tokenizationContext.tokenize(readIntoString(args[i]));
            t.merge(tokenList.toList());
        }

        // The tree view is built once, after all merges, so the display shows only the final
        // state.
        updateTree(tree, t);
    }

    /**
     * Collects each node's documentPositions in input order, one entry per SequenceAndNode, and
     * passes max on to the model unchanged.
     */
    private static DefaultTokenMapModel makeTokenMapModel(List nodes, int max) {
        List l = new ArrayList();
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            SuffixTree.SequenceAndNode sAndN = (SuffixTree.SequenceAndNode) it.next();
            l.add(sAndN.node.documentPositions());
        }

        return new DefaultTokenMapModel(l, max);
    }

    private static Pair makeFramedScrollableTree() {
        JFrame frame = new JFrame("SuffixTree");
        // Closing the window ends the whole JVM, not just the frame.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        JTree tree = new JTree();
        TokenMap tokenMap = new TokenMap();

        frame.getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
        frame.getContentPane().add(tokenMap, BorderLayout.SOUTH);

        // pack computes a preferred size, which setSize then replaces with a fixed 600 by 400.
        frame.pack();
        frame.setSize(new Dimension(600, 400));
        frame.setVisible(true);

        return new Pair(tree, tokenMap);
    }

    /**
     * Each child is expanded by buildTree, which recurses in turn, so the whole subtree under tn
     * is built eagerly.
     */
    private static void addChildren(DefaultMutableTreeNode tn, SuffixTree t, List l) {
        Iterator it = l.iterator();
        while (it.hasNext()) {
            DefaultMutableTreeNode childTreeNode = buildTree(t, (SuffixTree.SequenceAndNode) it.next());
            if (childTreeNode != null) {
                tn.add(childTreeNode);
            }
        }
    }

    private static DefaultMutableTreeNode buildTree(
            SuffixTree t, SuffixTree.SequenceAndNode n) {
        // The SequenceAndNode itself is the user object, so the JTree label is its toString.
        DefaultMutableTreeNode tn = new DefaultMutableTreeNode(n, true);
        ArrayList l = new ArrayList(n.node.values());
        // Sorts a new list copied from the node's values, so the node's own collection stays in
        // its order. Ignoring case puts "apple" before "Banana", while plain compareTo would put
        // "Banana" first because uppercase letters sort lower.
        Collections.sort(l, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((SuffixTree.SequenceAndNode) o1).toString().compareToIgnoreCase(((SuffixTree.SequenceAndNode) o2).toString());
            }
        });
        addChildren(tn, t, l);
        return tn;
    }

    private static void updateTree(JTree tree, SuffixTree t) {
        // The root has no sequence of its own, so it is wrapped with a null sequence.
        DefaultMutableTreeNode treeNode = buildTree(t, new SuffixTree.SequenceAndNode(null, t.root()));
        tree.setModel(new DefaultTreeModel(treeNode));
    }

    private static List getData(BasicList tokens, SuffixTree.Node n) {
        RowTemplate rt = new RowTemplate(tokens, n.documentPositions());
        return rt.getData();
    }

    /**
     * A null band list gives a bare "Row" node; otherwise each band becomes a leaf labelled with
     * its toString.
     */
    private static DefaultMutableTreeNode buildColumnTree(Template.BandedList bl) {
        DefaultMutableTreeNode tn = new DefaultMutableTreeNode("Row", true);
        if (bl != null) {
            for (int i = 0; i < bl.size(); i++) {
                tn.add(new DefaultMutableTreeNode(bl.get(i).toString(), true));
            }
        }
        return tn;
    }

    /**
     * Label comes from t.toString(s); there is one "Row" child per banded list that RowTemplate
     * extracts at the node's document positions.
     */
    private static DefaultMutableTreeNode buildListTree(
            BasicList tokens, SuffixTree t, SuffixTree.SequenceAndNode s) {
        DefaultMutableTreeNode tn = new DefaultMutableTreeNode(t.toString(s), true);
        List rows = getData(tokens, s.node);
        Iterator it = rows.iterator();
        while (it.hasNext()) {
            Template.BandedList bl = (Template.BandedList) it.next();
            tn.add(buildColumnTree(bl));
        }
        return tn;
    }

    /**
     * Joins all lines without separators; on IOException it prints an error and returns the text
     * "BAD READ" instead of throwing.
     */
    public static String readIntoString(String fileName) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            StringBuffer buffer = new StringBuffer("");
            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            in.close();
            return buffer.toString();
        }
        catch (IOException e) {
            System.out.println("Error: Could not read the file: " + fileName);
            return "BAD READ";
        }
    }
}
