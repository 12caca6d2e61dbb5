package com.eldatra.learning.automaticmarkup;

import com.eldatra.common.informant.Informant;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.extract.ExtractedNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A markup tree in which each list has been collapsed to one row group and each item holds all
 * example extracts for that field. It serves as the pattern from which an OrdinaryMarkupNode tree
 * is induced for each test page.
 */
public class CollapsedMarkupNode extends MarkupNode {

    public List itemLegacyExtracts;
    /**
     * Null until automaticallyMarkupTestPages generates the extracts found on the test pages.
     */
    public ExtractList itemTestExtracts;


    public CollapsedMarkupNode(String type) {
        nodeType = type;
        // Only item nodes get an extract list; for other kinds it stays null.
        if (nodeType == "item") 
            itemLegacyExtracts = new ArrayList();
    }  // end of constructor


    //  -*-*-  Service method for display  -*-*-

    @Override
    public void displayOneNode(int indentLevel) {

        super.displayOneNode(indentLevel);
        if (nodeType == "item") {

            System.out.println();
            indent(indentLevel+1);
            System.out.print("Legacy extracts:");
            java.util.Iterator it;
            for (it = itemLegacyExtracts.iterator(); it.hasNext(); ) {
                System.out.println();
                indent(indentLevel+2);
                Extract extract = (Extract) it.next();
                System.out.print(extract);
            }

            System.out.println();
            indent(indentLevel+1);
            System.out.print("Test extracts:");

            if (itemTestExtracts == null)
                System.out.print("   None.");
            else {
                for (it = itemTestExtracts.iterator(); it.hasNext(); ) {
                    System.out.println();
                    indent(indentLevel+2);
                    Extract extract = (Extract) it.next();
                    System.out.print(extract);
                }
            }
        }
    }  // end of displayOneNode




    //  -*-*-  ConvertIECTtreeToCMUtree  -*-*-

    // Given an ExtractedNode tree oldRoot, return a CollapsedMarkupNode tree with root newRoot.

    // Based on the ExtractedNode's type, a node will be labeled "group", "list", or "item".


    public static String kindOfIECTnode(ExtractedNode node) {

        // Any other type gives null. convertIECTtreeToCMUtree then recurses into such a node's
        // children, and mergeTwoCMUnodes treats it as a group.
        switch(node.getType()) {

        case ExtractedNode.ITEM: return "item";
        case ExtractedNode.GROUP: return "group";
        case ExtractedNode.LIST: return "list";
        }
        return null;
    }  // end of kindOfIECTnode




    public static CollapsedMarkupNode convertIECTtreeToCMUtree
                         (ExtractedNode oldRoot, TokenizationContext tokenizationContext) {

        CollapsedMarkupNode newRoot = new CollapsedMarkupNode(kindOfIECTnode(oldRoot));
        newRoot.fieldName = oldRoot.getName();
        // An item becomes one legacy extract tokenized from its content, linked back to the new
        // node.
        if (newRoot.nodeType == "item") {
            TokenList tokenList = tokenizationContext.tokenize(oldRoot.getContent());
            Extract extract = new Extract(tokenList);
            extract.itemNode = newRoot;
            newRoot.itemLegacyExtracts.add(extract);
        }
        if (newRoot.nodeType != "item") {
            newRoot.children = new ArrayList();
            java.util.Iterator it = oldRoot.getChildren().iterator();
            while(it.hasNext()) {
                ExtractedNode oldChild = (ExtractedNode) it.next();
                CollapsedMarkupNode newChild = convertIECTtreeToCMUtree(oldChild, tokenizationContext);
                newRoot.children.add(newChild);
                newChild.parent = newRoot;
            }
        }
        return newRoot;
    }  // end of convertIECTtreeToCMUtree





    // Given a CollapsedMarkupNode tree cmuTree, CollapseTree finds lists with more than one 
    // child, and merges their children so that there is one child.  Inner lists are
    // collapsed after their parent list has been merged.

    // This approach is correct under the assumption that a list looks like this: 

    //         list              with more than one child,
    //      /   |   \            not necessarily lined up vertically
    //
    //    group group group  
    //    .      .      .
    //    .      .      .
    //    Therefore we need to keep on going only down a single stem.


    public CollapsedMarkupNode collapseCMUtree() {

        // Items and childless nodes end the recursion.
        if (nodeType == "item" || children.isEmpty())
            return this;

        if (nodeType == "list") {
            // The first row absorbs all the others, so only one stem needs further collapsing.
            CollapsedMarkupNode mergedGroup = (CollapsedMarkupNode) children.get(0);
            java.util.Iterator it = children.iterator();
            while (it.hasNext()) {
                CollapsedMarkupNode child = (CollapsedMarkupNode) it.next();
                if (child == mergedGroup)
                    continue;
                mergedGroup.mergeTwoCMUnodes(child);
            }
            // Adopted nodes get their parent reset inside mergeTwoCMUnodes; the merged group keeps
            // this list as its parent.
            children.clear();
            children.add(mergedGroup);
            mergedGroup.collapseCMUtree();
        }
        else {
            java.util.Iterator it = children.iterator();
            while (it.hasNext()) {
                ((CollapsedMarkupNode) it.next()).collapseCMUtree();
            }
        }
        return this;
    }  // end of collapseCMUtree





    // Given two CollapsedMarkupNode trees, mergeTwoCMUnodes incorporates the mergingNode into this object.
    // Items gather the merging node's legacy extracts; lists merge all merging children into their
    // single child (or adopt the first merging child if they have none, merging the others into it);
    // groups recursively pair up children of the same name and merge them, adopting children that
    // have no match.



    public void mergeTwoCMUnodes(CollapsedMarkupNode mergingNode) {

        if (nodeType == "item") {
            java.util.Iterator it = mergingNode.itemLegacyExtracts.iterator();
            while (it.hasNext()) {
                Extract extract = (Extract) it.next();
                itemLegacyExtracts.add(extract);
                extract.itemNode = this;
            }
        }

        else if (nodeType == "list") {

            // Both sides are expected to have been collapsed already. An empty list adopts the
            // first merging child and merges the others into it; otherwise every merging child
            // merges into this list's first child.
            if (mergingNode.children.size() > 1 || this.children.size() > 1)
                Informant.debug("###########Oh, oh, too many kids!!!#########");

            if (children.isEmpty()) {
                if (! mergingNode.children.isEmpty()) {
                    CollapsedMarkupNode mergingChild = (CollapsedMarkupNode) mergingNode.children.get(0);
                    children.add(mergingChild);
                    mergingChild.parent = this;
                    for (int i = 1; i < mergingNode.children.size(); i++)
                        mergingChild.mergeTwoCMUnodes((CollapsedMarkupNode) mergingNode.children.get(i));
                }
            }
            else {
                CollapsedMarkupNode thisChild = (CollapsedMarkupNode) children.get(0);
                java.util.Iterator it = mergingNode.children.iterator();
                while (it.hasNext())
                    thisChild.mergeTwoCMUnodes((CollapsedMarkupNode) it.next());
            }
        }
        else {

            java.util.Iterator mnIt = mergingNode.children.iterator();
            while (mnIt.hasNext()) {
                CollapsedMarkupNode mergingChild = (CollapsedMarkupNode) mnIt.next();
                boolean foundMatchingChild = false;
                java.util.Iterator thisIt = children.iterator();
                while (thisIt.hasNext()) {
                    CollapsedMarkupNode matchingChild = (CollapsedMarkupNode) thisIt.next();

                    // Children are paired by fieldName alone, not by node type, and the first
                    // match wins.
                    if (matchingChild.fieldName.equals(mergingChild.fieldName)) {
                        matchingChild.mergeTwoCMUnodes(mergingChild);
                        foundMatchingChild = true;
                        break;
                    }
                }
                if (! foundMatchingChild) {
                    // The unmatched child is moved into this tree, not copied, so both trees share
                    // it afterwards.
                    children.add(mergingChild);
                    mergingChild.parent = this;
                }
            }
        }
    }  // end of mergeTwoCMUnodes




    //  -*-*-  Methods for inducingMarkupTrees from the testMarkupTrees  -*-*-


    // Each item node of this tree holds its discovered test extracts.  We build a new tree
    // for the given page, consisting entirely of discovered (not legacy) extracts,
    // adapted to the geometry of the old markup tree.



    public OrdinaryMarkupNode induceMarkupTree(TokenizableDocument testPage) {

        List itemNodes = collectItemNodes(new ArrayList());
        ArrayList testExtracts = new ArrayList();

        java.util.Iterator itemIt = itemNodes.iterator();

        while (itemIt.hasNext()) {
            CollapsedMarkupNode itemNode = (CollapsedMarkupNode) itemIt.next();
            if (itemNode.itemTestExtracts == null)
                continue;


            java.util.Iterator extractIt = itemNode.itemTestExtracts.iterator();

            while (extractIt.hasNext()) {
                Extract testExtract = (Extract) extractIt.next();
                // Pages are compared by identity, so only extracts generated for this exact page
                // object are used.
                if (testExtract.page == testPage) {
                    Informant.debug("Adding " + testExtract);
                    testExtracts.add(testExtract);
                }
                else {
                    Informant.debug("Discarding " + testExtract);
                }
            }
        }

        // Offset order lets induceGroupNodeSubtree consume extracts from the front in page order.
        Collections.sort(testExtracts, Extract.getComparatorByOffset());
        Informant.debug("Sorted Extracts: " + testExtracts);

        // induceGroupNodeSubtree stops at any Extract.END_OF_ROW it finds in this list.
        Extract.injectEndOfRowTokens(testPage, testExtracts);

        OrdinaryMarkupNode markupTree = induceGroupNodeSubtree(testExtracts);

        // Leftover extracts are only logged; the returned tree may cover just part of the page.
        if (! testExtracts.isEmpty()) {
            Informant.debug("ALERT: 'induceMarkupTree' did not use all of the extracts on page " + testPage);
            Informant.debug("ALERT:   The first leftover extract is " + testExtracts.get(0));
        }
        return markupTree;

    }  // end of induceMarkupTree




    // InduceGroupNodeSubtree consumes test extracts from the front of the given list while they
    // belong to children of this legacy node.  The label of each extract is the child of this node
    // on the path to the extract's item node; an item label takes the extract itself, list and group
    // labels recurse.  We stop at an end-of-row marker, at an extract with no label here, or at a
    // label we have already used in this group.



    public OrdinaryMarkupNode induceGroupNodeSubtree(List testExtracts) {

        Informant.debug("\n************************************************************\n" + this + "\n" + testExtracts);

        ArrayList newChildren = new ArrayList();
        ArrayList seenBeforeLabels = new ArrayList();

        while (! testExtracts.isEmpty()) {


            // The list is shared with the recursive calls and consumed only from the front, so
            // each extract is placed at most once.
            Extract extract = (Extract) testExtracts.get(0);

            // Stops without removing the marker.
            if (extract == Extract.END_OF_ROW)
                break;

            CollapsedMarkupNode extractLabel = determineLabel(extract);

            Informant.debug("extractLabel = " + extractLabel);
            // A null label means the extract's item lies outside this node, so the caller decides
            // where it belongs.
            if (extractLabel == null)   
                break;
            else if (seenBeforeLabels.contains(extractLabel)) 
                break;


            OrdinaryMarkupNode newNode;

            if ("item".equals(extractLabel.nodeType)) {
                Informant.debug("extractLabel = " + extractLabel);
                newNode = new OrdinaryMarkupNode("item");
                // Only the item branch removes an extract here; the list and group branches
                // consume extracts inside their recursive calls.
                newNode.itemExtract = (Extract) testExtracts.remove(0);
            }
            else if ("list".equals(extractLabel.nodeType))
                newNode = extractLabel.induceListNodeSubtree(testExtracts);
            else
                newNode = extractLabel.induceGroupNodeSubtree(testExtracts);
            // A list or group label whose recursion builds nothing gives a null newNode. The
            // assignment then throws NullPointerException, which is logged and rethrown.
            try {
                newNode.fieldName = extractLabel.fieldName;
            }
            catch (NullPointerException npe) {
                Informant.debug("newnode = " + newNode + " extractlabel= " + extractLabel);
                throw npe;
            }

            newChildren.add(newNode);
            seenBeforeLabels.add(extractLabel);

        }  // end while


        // Null when no extract was consumed, which lets induceListNodeSubtree stop adding rows.
        if (newChildren.isEmpty())
            return null;

        OrdinaryMarkupNode groupNode = new OrdinaryMarkupNode("group");

        groupNode.fieldName = fieldName;
        groupNode.children = newChildren;
        java.util.Iterator it = newChildren.iterator();
        while (it.hasNext()) {
            OrdinaryMarkupNode child = (OrdinaryMarkupNode) it.next();
            child.parent = groupNode;
        }
        return groupNode;

    }  // end of induceGroupNodeSubtree





    // InduceListNodeSubtree repeatedly induces rows from this list's single legacy group
    // until no further row can be built.

    public OrdinaryMarkupNode induceListNodeSubtree(List testExtracts) {

        // Relies on the collapsed shape of exactly one row group. A list with no children throws
        // IndexOutOfBoundsException here.
        CollapsedMarkupNode legacyGroup = (CollapsedMarkupNode) children.get(0);
        ArrayList newChildren = new ArrayList();

        while (! testExtracts.isEmpty()) {

            OrdinaryMarkupNode newNode = legacyGroup.induceGroupNodeSubtree(testExtracts);
            if (newNode == null) 
                break;
            // Every induced row takes the legacy row's field name.
            newNode.fieldName = legacyGroup.fieldName;
            newChildren.add(newNode);
            // A row stops at an end-of-row marker; dropping it lets the next row start.
            if (! testExtracts.isEmpty() && testExtracts.get(0) == Extract.END_OF_ROW)
                testExtracts.remove(0);
        }


        if (newChildren.isEmpty())
            return null;

        OrdinaryMarkupNode listNode = new OrdinaryMarkupNode("list");

        listNode.fieldName = fieldName;
        listNode.children = newChildren;
        java.util.Iterator it = newChildren.iterator();
        while (it.hasNext()) {
            OrdinaryMarkupNode child = (OrdinaryMarkupNode) it.next();
            child.parent = listNode;
        }

        return listNode;

    }  // end of induceListNodeSubtree



    // DetermineLabel takes the itemNode from the given testExtract and works up the parent
    // links until it finds the ancestor which is a direct child of this object.  It returns
    // null when this object is not an ancestor of the extract's itemNode.


    public CollapsedMarkupNode determineLabel(Extract testExtract) {

        MarkupNode currentNode;
        // If this node is the item's own parent, the item node itself is the label. Reaching a
        // node with no parent before reaching this node gives null.
        MarkupNode parentNode = testExtract.itemNode;
        do {
            currentNode = parentNode;
            parentNode = currentNode.parent;
            if (parentNode == null) { 
                return null;
            }
        } while (parentNode != this);
        return (CollapsedMarkupNode) currentNode;
    }  // end of determineLabel



}  // end of class CollapsedMarkupNode
