package com.eldatra.learning.automaticmarkup;

import com.eldatra.common.informant.Informant;
import com.eldatra.tokenization.impl.BasicTokenList;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.classify.template.TemplateBuilder;
import com.eldatra.wrap.classify.template.TemplateException;
import com.eldatra.wrap.classify.template.TokenListTemplate;
import com.eldatra.wrap.extract.ExtractedNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the test pages, one legacy markup tree built from examples or markup, and the markup trees
 * induced for each test page from that legacy tree.
 */
public class AutomaticMarkup { 


    /**
     * Null means no test pages; automaticallyMarkupTestPages refuses to run while it is null.
     */
    private ArrayList storedTestPages = null;
    private CollapsedMarkupNode legacyMarkupTree = null;
    /**
     * This class only appends to this list, so each run of automaticallyMarkupTestPages adds its
     * trees after those of earlier runs.
     */
    private ArrayList testMarkupTrees = new ArrayList();



    private TokenListTemplate testPagesTemplate = null;



    public AutomaticMarkup() {
    }  // end of constructor





    //  -*-*-  Access methods  -*-*-


    public CollapsedMarkupNode getLegacyMarkupTree() {
        return legacyMarkupTree;
    }  // end of getLegacyMarkupTree

    public List getTestMarkupTrees() {
        // Returns the live list, so a caller's changes show up in later runs.
        return testMarkupTrees;
    }  // end of getTestMarkupTrees




    //  -*-*-  Methods which add and use the input data like examples and test pages  -*-*-


    public void inputTestPages(List testPages) {
        // Replaces rather than extends the stored pages: addTestPage recreates the list. An empty
        // testPages leaves storedTestPages null, and a later markup run then reports that there
        // are no pages.
        if (storedTestPages != null) {
            Informant.alert("Wiping out old set of test pages");
            storedTestPages = null;
        }
        java.util.Iterator it = testPages.iterator();
        while (it.hasNext()) {
            // Every element must be a TokenizableDocument, or the cast throws ClassCastException.
            addTestPage((TokenizableDocument) it.next());
        }
    }  // end of inputTestPages

    public void addTestPage(TokenizableDocument testPage) {
        if (storedTestPages == null)
            storedTestPages = new ArrayList();
        storedTestPages.add(testPage);
    }  // end of addTestPage


    // Input one set of examples of an item.  StringsOrTokenLists represents a vector of
    // specimens that look like examples of this item.  A given vector element might be a String,
    // tokenized using the given tokenizationContext, or might be a previously tokenized
    // BasicTokenList.

    public void inputExampleItems(List stringsOrTokenLists, TokenizationContext tokenizationContext) {

        // Builds a root group holding a single item. It replaces any earlier legacy tree,
        // including one built up by addLegacyMarkUp.
        CollapsedMarkupNode rootNode = new CollapsedMarkupNode("group");
        CollapsedMarkupNode itemNode = new CollapsedMarkupNode("item");
        rootNode.children.add(itemNode);
        itemNode.parent = rootNode;
        itemNode.itemLegacyExtracts = new ArrayList();
        addItemExamples(itemNode, stringsOrTokenLists, tokenizationContext);
        legacyMarkupTree = rootNode;
    }  // end of inputExampleItems


    // Input a set of lists of examples for items occuring in lists.  FieldNames represents
    // the (possibly empty) field names for each item in a row of this type; each name
    // becomes the field name of the corresponding item node.
    // The listOfLists contains one group of example specimens for each possible field in
    // such a list.  It's parallel to the fieldNames list.
    // Each example specimen (such as one item in a group) might be a tokenized document
    // or a string.

    public void inputExampleLists(List fieldNames, List listOfLists, TokenizationContext tokenizationContext) {

        CollapsedMarkupNode rootNode = new CollapsedMarkupNode("group");
        CollapsedMarkupNode listNode = new CollapsedMarkupNode("list");
        CollapsedMarkupNode rowNode = new CollapsedMarkupNode("group");
        rootNode.fieldName = "root";
        rootNode.children.add(listNode);
        listNode.parent = rootNode;
        listNode.fieldName = "list";
        listNode.children.add(rowNode);
        rowNode.parent = listNode;
        rowNode.fieldName = "row";

        java.util.Iterator namesIt = fieldNames.iterator();
        java.util.Iterator dataIt = listOfLists.iterator();
        // Stops at the shorter of the two lists, so extra names or extra specimen groups are
        // ignored.
        while (namesIt.hasNext() && dataIt.hasNext()) {
            CollapsedMarkupNode itemNode = new CollapsedMarkupNode("item");
            rowNode.children.add(itemNode);
            itemNode.fieldName = (String) namesIt.next();
            itemNode.parent = rowNode;
            List dataList = (List) dataIt.next();
            addItemExamples(itemNode, dataList, tokenizationContext);
        }  // end while
        legacyMarkupTree = rootNode;
    }  // end of inputExampleLists


    // AddItemExamples proceeds along the given list of specimens for this itemNode.
    // For each stringOrTokenList, we add its extract to the itemNode's legacy extracts.

    private void addItemExamples(CollapsedMarkupNode itemNode, List stringsOrTokenLists, 
                                 TokenizationContext tokenizationContext) {


        java.util.Iterator it = stringsOrTokenLists.iterator();
        while (it.hasNext()) {
            Object stringOrTokenList = it.next();
            Extract extract = null;
            // An element that is neither a String nor a BasicTokenList leaves extract null, and
            // the next lines then throw NullPointerException.
            if (stringOrTokenList instanceof String)
                extract = new Extract((String) stringOrTokenList, tokenizationContext);
            else if (stringOrTokenList instanceof BasicTokenList)
                extract = new Extract((BasicTokenList) stringOrTokenList);
            itemNode.itemLegacyExtracts.add(extract);
            // determineLabel walks up from this back link to place each extract in the tree.
            extract.itemNode = itemNode;
        }  // end while
    }  // end of addItemExamples



    public void addLegacyMarkUp(ExtractedNode iectTree, TokenizationContext tokenizationContext) {

        // Collapsing before the merge gives each list a single row, which the list branch of
        // mergeTwoCMUnodes expects on both sides.
        CollapsedMarkupNode cmuNode = CollapsedMarkupNode.convertIECTtreeToCMUtree(iectTree, tokenizationContext);
        cmuNode.collapseCMUtree();
        // The first markup becomes the tree; later markups merge into it, pairing group children
        // by field name.
        if (legacyMarkupTree == null) {
            legacyMarkupTree = cmuNode;
        }
        // Else merge iectTree with the existing tree.
        else {
            legacyMarkupTree.mergeTwoCMUnodes(cmuNode);
        }
    }  // end of addLegacyMarkUp




    //  -*-*-  Automatic testing engine  -*-*-



    // GenerateTemplateForPages constructs a token-list template from the test pages,
    // then instantiates it against each page's token list.  Instantiation failures are
    // only printed.

    private TokenListTemplate generateTemplateForPages(TokenizationContext tokenizationContext) {

        // Every page is tokenized with the same context, so the template and the later pattern
        // matching see the same token lists.
        List tokenLists = new ArrayList();
        java.util.Iterator it = storedTestPages.iterator();
        while (it.hasNext()) 
            tokenLists.add(((TokenizableDocument) it.next()).getTokenList(tokenizationContext));

        TemplateBuilder tb = new TemplateBuilder(tokenLists);
        TokenListTemplate template = tb.buildTemplate();
        java.util.Iterator tokenListIt = tokenLists.iterator();
        while (tokenListIt.hasNext()) {
            // Instantiation results are discarded. A failure is only printed, and the template is
            // still returned.
            try {
                template.getInstantiatedTemplate((BasicTokenList) tokenListIt.next());   
            }
            catch (TemplateException e) {
                e.printStackTrace();
            }
        }
        return template;
    }  // end of generateTemplateForPages




    // AutomaticallyMarkupTestPages constructs the markup trees for each test page in the
    // storedTestPages and collects them in testMarkupTrees.  It always returns null; the
    // results are available through getTestMarkupTrees.

    public List automaticallyMarkupTestPages(TokenizationContext tokenizationContext) {


        if (legacyMarkupTree ==  null) {
            Informant.alert("Can't markup test pages because example input has not been supplied.");
            return null;
        }
        if (storedTestPages == null) {
            Informant.alert("Can't markup test pages because there aren't any.");
            return null;
        }

        // Order matters: induceMarkupTree reads itemTestExtracts, so every item must get its test
        // extracts before any page is induced.
        TokenListTemplate template = generateTemplateForPages(tokenizationContext);
        List itemNodes = legacyMarkupTree.collectItemNodes();
        java.util.Iterator it = itemNodes.iterator();
        while (it.hasNext()) {
            CollapsedMarkupNode itemNode = (CollapsedMarkupNode) it.next();
            Informant.debug("itemNode = " + itemNode);
            itemNode.itemTestExtracts = Extract.generateTestExtracts(itemNode.itemLegacyExtracts, 
                                                                     storedTestPages, template, tokenizationContext);
        }


        java.util.Iterator pageIt = storedTestPages.iterator();
        while (pageIt.hasNext()) {
            OrdinaryMarkupNode omuNode = legacyMarkupTree.induceMarkupTree((TokenizableDocument) pageIt.next());
            // Pages where nothing could be induced are skipped, so testMarkupTrees can hold fewer
            // trees than there are pages.
            if (omuNode != null) 
                testMarkupTrees.add(omuNode);
        }
        return null;
    }  // end of automaticallyMarkupTestPages

}  // end of class AutomaticMarkup
