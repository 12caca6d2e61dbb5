/*
 * Exposes rule learning as an XML request and response protocol. Each public call takes an Input
 * element (or its string form), walks its child elements and returns an Output element whose
 * success attribute becomes false once any Error is appended. Calls depend on order: samples
 * first, then markup (page ids resolve against the samples), then learn (needs both). isRuleValid
 * only parses rule text and needs neither. The samples, the markup, the tokenization context and
 * one DOM document that owns every output node are shared across calls, and the static base64
 * helpers switch RuleText and DisjunctInfo between CDATA and base64 text.
 */
package com.eldatra.learning.laststretch.api;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.common.util.javax.Files;
import com.eldatra.common.util.misc.EncodeUtil;
import com.eldatra.learning.laststretch.rulesearch.Api;
import com.eldatra.learning.laststretch.rulesearch.BeginEndRule;
import com.eldatra.learning.laststretch.rulesearch.SampleDocuments;
import com.eldatra.learning.stalker.ect.EctPath;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.learning.stalker.markup.Markup;
import com.eldatra.learning.stalker.markup.MarkupError;
import com.eldatra.learning.stalker.markup.MarkupTreeNode;
import com.eldatra.learning.stalker.markup.PageMarkup;
import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.tokenization.utils.TokenizationUtils;
import com.eldatra.wrap.extract.core.PositionMatcher;
import com.eldatra.wrap.extract.parser.ExtractionParser;
import com.eldatra.wrap.extract.rules.InvalidRuleException;
import com.eldatra.wrap.idt.IdtPath;
import com.eldatra.wrap.idt.IdtPathPart;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * XML API for rule learning:
 * 
 * setSampleDocuments
 * setMarkup
 * learn
 * isRuleValid
 * 
 * learn and isRuleValid also have versions that accept and return base64 text, rather than CDATA.
 * 
 */

public class XmlApi {
    /**
     * Codes written to the id attribute of Error or Warning elements; EXCEPTION carries the
     * message of a caught exception.
     */
    public static final int XML_FORMAT_ERROR = 1;
    public static final int IO_EXCEPTION = 2;
    public static final int SAMPLE_DOCS_NOT_SET_ERROR = 3;
    public static final int NO_SUCH_PAGE_ID_ERROR = 4;
    public static final int MARKUP_NOT_SET_ERROR = 5;
    public static final int LEARNING_ERROR = 6;
    public static final int BAD_MARKUP_ERROR = 7;
    public static final int SINGLE_SAMPLE_DISJUNCT_WARNING = 8;
    public static final int OUT_OF_MEMORY_ERRROR = 9;
    public static final int EXCEPTION = 90;

    /**
     * Element and attribute names of the protocol, read by index everywhere; "id" occurs twice and
     * index 7 is the one used for codes, so reordering entries silently changes which name each
     * index yields.
     */
    private static final String[] XMLAPI = { "SampleDirectory", "dirname",
                                            "SampleDocument", "id", "filename",
                                            "Input", "Error", "id", "Output",
                                            "success", "PageMarkup", "sampleDocumentId", "Markup",
                                            "idtPath", "firstCharPos",
                                            "lastCharPos", "LearnRule", "ddtPath",
                                            "Rule", "RuleText", "DisjunctInfo", "ParseResult", 
                                            "noMarkupTokens", "Warning", "blacklist",
                                            };

    /**
     * Every output element is created by this document, so input nodes must be imported into it
     * before being appended.
     */
    private Document m_doc = Nodes.newDocument();

    /**
     * Null until samples are loaded; setMarkup and learn refuse to run while it is null.
     */
    private SampleDocuments m_sampleDocs;

    /**
     * Replaced on every setMarkup call; learn reports MARKUP_NOT_SET_ERROR while it is null.
     */
    private EctMarkup m_ectMarkup;

    /**
     * Passed to SampleDocuments, page markups, the learner and the rule parser, so it should be
     * set before any of those calls.
     */
    private TokenizationContext m_tokenizationContext;

    // registers the end-of-parent matcher under "$" for all tokenizers
    static
    {
        // A static initializer runs once per class load, before any instance can learn or parse a
        // rule.
        TokenizationUtils.registerMatcherForAllAvailableTokenizers("$", PositionMatcher.getEndOfParentInstance());
    }

    /**
     * Set sample documents from contents held in memory.
     * 
     * @param documentContents - contents of each document
     * @param documentNames - file name of each document
     * @param documentIds - id of each document
     * @return String: xml containing success
     */
    public String setSampleDocumentsFromMemory(ArrayList documentContents, ArrayList documentNames,
            ArrayList documentIds) {
        // Nothing in this method appends an error, so the returned Output always reports success.
        Element out = output();

        // Kept so that an equal rebuilt set can be replaced by the existing instance.
        SampleDocuments lastSampleDocs = m_sampleDocs;
        m_sampleDocs = new SampleDocuments(m_tokenizationContext);

        // The three lists are read in parallel by index, so documentIds and documentNames need at
        // least as many entries as documentContents, and every entry is cast to String.
        for (int i = 0; i < documentContents.size(); i++) {
            String contents = (String) documentContents.get(i);
            String documentId = (String) documentIds.get(i);
            String documentName = (String) documentNames.get(i);
            m_sampleDocs.putSampleDoc(documentId, documentName, contents);
        }

        // If the rebuilt set equals the previous one, the previous instance stays, so holders of
        // that instance keep seeing the current set.
        if ((lastSampleDocs != null) && lastSampleDocs.equals(m_sampleDocs)) m_sampleDocs = lastSampleDocs;

        return Nodes.toString(out, false, true);
    }
    
    /**
     * Set sample documents. All data is contained in the XML passed in. See file 'text.xml' for sample usage.
     * 
     * @param in - document in xml specified in 'text.xml'
     * @return String: xml containing success or error
     */
    public String setSampleDocuments(String in) {
        // The parsed document's first child is taken as the Input element; whitespace-only text
        // nodes are stripped so child walks meet only elements.
        Document doc = Nodes.parse(in);
        Nodes.removeWhitespaceTextNodes(doc);
        Node out = setSampleDocuments(doc.getFirstChild());

        return Nodes.toString(out, false, true);
    }

    /**
     * Set sample documents. All data is in XML passed in. See file 'text.xml' for sample usage.
     * 
     * @param in - document in xml specified in 'text.xml'
     * @return Node: output element containing success or error
     */
    public Node setSampleDocuments(Node in) {
        Element out = output();
        // Rejects non-Input nodes before touching state, leaving any previous samples in place.
        if (!validInputNode(in)) return (error(XML_FORMAT_ERROR, out));

        SampleDocuments lastSampleDocs = m_sampleDocs;
        m_sampleDocs = new SampleDocuments(m_tokenizationContext);

        // Children other than SampleDirectory elements are skipped inside processDirectory.
        for (Node child = in.getFirstChild(); child != null; child = child
                .getNextSibling())
            processDirectory(child, out);

        // a sample that cannot be read leaves the sample documents as they were
        if (out.hasChildNodes()) m_sampleDocs = lastSampleDocs;
        // After a restore this compares the old set with itself and changes nothing; otherwise it
        // keeps the old instance when the newly read set is equal.
        if ((lastSampleDocs != null) && lastSampleDocs.equals(m_sampleDocs)) m_sampleDocs = lastSampleDocs;

        return (out);
    }

    public void setTokenizationContext(TokenizationContext tokenizationContext) {
        m_tokenizationContext = tokenizationContext;
    }

    public TokenizationContext getTokenizationContext() {
        return m_tokenizationContext;
    }

    /**
     * Non-element nodes and elements with another name are skipped; a relative dirname resolves
     * against the working directory.
     */
    private void processDirectory(Node n, Element out) {
        if ((n.getNodeType() != Node.ELEMENT_NODE)
                || !n.getNodeName().equals(XMLAPI[0])) return;

        String dirName = ((Element) n).getAttribute(XMLAPI[1]);
        File dir = new File(dirName);

        for (Node child = n.getFirstChild(); child != null; child = child
                .getNextSibling())
            processDocument(dir, child, out);
    }

    /**
     * The filename attribute is used both as the path under dir and as the stored document name.
     */
    private void processDocument(File dir, Node n, Element out) {
        if ((n.getNodeType() != Node.ELEMENT_NODE)
                || !n.getNodeName().equals(XMLAPI[2])) return;

        String docId = ((Element) n).getAttribute(XMLAPI[3]);
        String filename = ((Element) n).getAttribute(XMLAPI[4]);
        File f = new File(dir, filename);

        try {
            m_sampleDocs.putSampleDoc(docId, filename, Files
                    .contentsAsString(f));
        } catch (IOException e) {
            // The failure is recorded and the loop goes on with the remaining documents; because
            // Output now has a child, the caller restores the previous samples.
            error(IO_EXCEPTION, e.getMessage(), out);
        }
    }

    public String setMarkup(String in) {
        Document doc = Nodes.parse(in);
        Nodes.removeWhitespaceTextNodes(doc);
        Node out = setMarkup(doc.getFirstChild());

        return (Nodes.toString(out, false, true));
    }

    /**
     * The new markup replaces the old one even if validation later reports errors, so learn can
     * still run on markup that failed validation.
     */
    public Node setMarkup(Node in) {
        Element out = output();
        if (!validInputNode(in)) return (error(XML_FORMAT_ERROR, out));

        // Pages are resolved by sample document id, which needs loaded samples.
        if (m_sampleDocs == null) return (error(SAMPLE_DOCS_NOT_SET_ERROR, out));

        m_ectMarkup = new EctMarkup();
        for (Node child = in.getFirstChild(); child != null; child = child
                .getNextSibling())
            processPage(child, out);

        // Derived markups are computed once every page is added and before validation, so
        // validateMarkup sees all pages.
        m_ectMarkup.computeMarkups();
        final List errors = m_ectMarkup.validateMarkup();
        for (final Iterator it = errors.iterator(); it.hasNext();) {
            final MarkupError markupError = (MarkupError) it.next();
            // Warnings go into Warning elements and leave success true, errors set it false; both
            // carry BAD_MARKUP_ERROR.
            if (markupError.isWarning()) {
                warning(BAD_MARKUP_ERROR, markupError.getMessage(), out);
            } else {
                error(BAD_MARKUP_ERROR, markupError.getMessage(), out);
            }
        }
        return out;
    }

    /**
     * Handles one PageMarkup element by building a page markup from the content of the sample
     * named by sampleDocumentId.
     */
    private void processPage(Node n, Element out) {
        if ((n.getNodeType() != Node.ELEMENT_NODE)
                || !n.getNodeName().equals(XMLAPI[10])) return;

        String docId = ((Element) n).getAttribute(XMLAPI[11]);
        String contents = m_sampleDocs.getSampleDocContent(docId);
        String fn = m_sampleDocs.getSampleDocFilename(docId);

        // For an unknown id the id itself becomes the error text and the element's Markup children
        // are skipped.
        if ((contents == null) || (fn == null)) {
            error(NO_SUCH_PAGE_ID_ERROR, docId, out);
            return;
        }
        try {
            PageMarkup pm = m_ectMarkup.newPageMarkupFromContents(
                                                                  m_tokenizationContext, docId, fn, contents);

            for (Node child = n.getFirstChild(); child != null; child = child
                    .getNextSibling())
                processMarkup(pm, child, out);
        } catch (IOException e) {
            error(IO_EXCEPTION, e.getMessage(), out);
        }
    }

    /**
     * idtPath picks the markup tree node; firstCharPos and lastCharPos give an inclusive character
     * span that is stored as token indices.
     */
    private void processMarkup(PageMarkup pm, Node n, Element out) {
        if ((n.getNodeType() != Node.ELEMENT_NODE)
                || !n.getNodeName().equals(XMLAPI[12])) return;

        try {
            String idtPathStr = ((Element) n).getAttribute(XMLAPI[13]);
            IdtPath idtPath = new IdtPath(idtPathStr);
            MarkupTreeNode treeNode = getStalkerMarkupNode(pm, idtPath);

            String firstCharStr = ((Element) n).getAttribute(XMLAPI[14]);
            String lastCharStr = ((Element) n).getAttribute(XMLAPI[15]);
            // If either position is empty the path is still resolved, but no user markup is set.
            if ((firstCharStr.length() > 0) && (lastCharStr.length() > 0)) {
                int firstChar = Integer.parseInt(firstCharStr);
                int lastChar = Integer.parseInt(lastCharStr);

                // The left end maps with its leading space included and the right end with its
                // trailing space included, so the stored Markup is in tokens, not characters.
                int firstTkn = pm.tokenIndexIncludeLeftSpace(firstChar);
                int lastTkn = pm.tokenIndexIncludeRightSpace(lastChar);

                treeNode.setUserMarkup(new Markup(firstTkn, lastTkn, null));
            }

        } catch (Exception e) {
            // A non-numeric position, an unexpected path part or any other failure becomes an
            // EXCEPTION error for this Markup only, and sibling Markup elements still run.
            error(EXCEPTION, e.getMessage(), out);
        }
    }

    public String learn(String in) {
    	return learn(in, false);
    }
    /**
     * With shouldUseBase64, RuleText and DisjunctInfo in the result become base64 text instead of
     * CDATA.
     */
    public String learn(String in, boolean shouldUseBase64) {
        Document doc = Nodes.parse(in);
        Nodes.removeWhitespaceTextNodes(doc);
        Node out = learn(doc.getFirstChild());
        if(shouldUseBase64) {
        	out = convertRulesXMLToBase64(out);
        }

        return Nodes.toString(out, false, true);
    }

    /**
     * Every LearnRule child is learned on its own, and a failure in one is reported without
     * stopping the rest.
     */
    public Node learn(Node n) {
        Element out = output();
        if (!validInputNode(n)) return (error(XML_FORMAT_ERROR, out));

        if (m_sampleDocs == null) return (error(SAMPLE_DOCS_NOT_SET_ERROR, out));

        if (m_ectMarkup == null) return (error(MARKUP_NOT_SET_ERROR, out));

        for (Node child = n.getFirstChild(); child != null; child = child
                .getNextSibling())
            try {
                processLearn(child, out);
            } catch (Exception e) {
                error(EXCEPTION, e.getMessage(), out);
            }

        return out;
    }


    /**
     * Learns a rule for one LearnRule's ddtPath and appends a Rule element with RuleText and
     * DisjunctInfo as CDATA.
     */
    public void processLearn(Node n, Element out) {
        try {

            if ((n.getNodeType() != Node.ELEMENT_NODE)
                    || !n.getNodeName().equals(XMLAPI[16])) return;

            String ddtPathStr = ((Element) n).getAttribute(XMLAPI[17]);
            EctPath ectPath = new EctPath(ddtPathStr);

            // Defaults to true when the attribute is absent; otherwise Boolean.valueOf gives true
            // only for "true" in any case, so "yes" gives false.
            boolean noMarkupTokens = true;
            String noMarkupTokensStr = ((Element) n).getAttribute(XMLAPI[22]);
            if (!noMarkupTokensStr.equals("")) noMarkupTokens = Boolean
                    .valueOf(noMarkupTokensStr);

            // The blacklist attribute holds stop tokens in base64; a blank value passes null.
            String stopTokenBytesAsBase64Encoded = ((Element) n).getAttribute(XMLAPI[24]);
            String stopTokens = null;
            if (StringUtils.isNotBlank(stopTokenBytesAsBase64Encoded)) {
            	stopTokens = EncodeUtil.decodeBase64(stopTokenBytesAsBase64Encoded);
            }

            // Learns over all sample markups using the samples' template, the path and the two
            // options above.
            BeginEndRule rule = Api
                    .runPath(m_tokenizationContext, "AB", m_ectMarkup,
                             m_sampleDocs.getTemplate(), ectPath, noMarkupTokens, stopTokens);

            Element ruleEl = (Element) out.appendChild(m_doc
                    .createElement(XMLAPI[18]));
            ruleEl.setAttribute(XMLAPI[17], ddtPathStr);
            // Rule starts as successful; on an incomplete rule the error call below turns it to
            // false.
            ruleEl.setAttribute(XMLAPI[9], "true");

            Element ruleTextEl = (Element) ruleEl.appendChild(m_doc
                    .createElement(XMLAPI[19]));
            String ruleText = rule.getRuleText(m_tokenizationContext
                    .getTokenizer());
            ruleTextEl.appendChild(m_doc.createCDATASection(ruleText));

            Element disjunctInfoEl = (Element) ruleEl.appendChild(m_doc
                    .createElement(XMLAPI[20]));
            Node disjunctInfoText = m_doc.createCDATASection(rule.getDisjunctInfo());
            disjunctInfoEl.appendChild(disjunctInfoText);

            // An incomplete rule sets success false on both Rule and Output; a complete rule with
            // a one-sample disjunct only adds a Warning and leaves success true.
            if (!rule.isComplete()) {
                //no parseresult element for learning             
                out.setAttribute(XMLAPI[9], "false");
                error(LEARNING_ERROR, "Learning failed.", ruleEl);
            } else if (rule.hasOneSampleDisjuncts())
                warning(
                        SINGLE_SAMPLE_DISJUNCT_WARNING,
                        "Rule has a one-sample disjunct: Please check your markup.",
                        ruleEl);

        } catch (OutOfMemoryError e) {
            // Out-of-memory is reported as code 9 instead of propagating, so later LearnRule
            // elements are still attempted.
            error(OUT_OF_MEMORY_ERRROR, "Out of memory.", out);
        } catch (Throwable e) {
            error(EXCEPTION, e.getMessage(), out);
        }      
    }

    /**
     * isRuleValid Tests the validity of the passed in Rule.
     * 
     * @param in
     * @return String: the XML string that includes CDATA 
     */
    public String isRuleValid(String in) {
    	return isRuleValid(in, false);
    }
    /**
     * isRuleValid Tests the validity of the passed in Rule.
     * 
     * @param in
     * @param shouldUseBase64 If true, will use base64 encoding instead of CDATA
     * @return String: the resulting XML string
     */
    public String isRuleValid(String in, boolean shouldUseBase64) {
        // In base64 mode the input is decoded to CDATA before checking and the result re-encoded
        // afterwards, so the caller gets the encoding it sent.
        Document doc = Nodes.parse(in);
        Nodes.removeWhitespaceTextNodes(doc);
        
        Node node = doc.getFirstChild();
        if(shouldUseBase64) {
        	node = convertRulesXMLFromBase64(node);
        }
        Node out = isRuleValid(node);
        if(shouldUseBase64) {
        	out = convertRulesXMLToBase64(out);
        }

        return Nodes.toString(out, false, true);
    }
    
    /*
     * @param - document in xml specified in 'text.xml'
     * @return output element containing success or error, and the parse error msg if any
     */
    public Node isRuleValid(Node n) {
        // Uses only the tokenization context, so neither samples nor markup are needed.
        Element out = output();
        if (!validInputNode(n)) return (error(XML_FORMAT_ERROR, out));

        for (Node child = n.getFirstChild(); child != null; child = child
                .getNextSibling())
            processRule(child, out);

        return out;
    }

    /**
     * Appends one Rule element per input Rule; if no RuleText holds CDATA the appended Rule stays
     * empty, and Output success stays true whatever the parse results.
     */
    private void processRule(Node n, Element out) {
        if ((n.getNodeType() != Node.ELEMENT_NODE)
                || !n.getNodeName().equals(XMLAPI[18])) return;

        Element ruleEl = (Element) out.appendChild(m_doc
                .createElement(XMLAPI[18]));

        for (Node child = n.getFirstChild(); child != null; child = child
                .getNextSibling())
            if (processRuleText(child, ruleEl)) break;
    }

    private boolean processRuleText(Node n, Element out) {
        if ((n.getNodeType() != Node.ELEMENT_NODE)
                || !n.getNodeName().equals(XMLAPI[19])) return false;

        // Plain text is not accepted, which is why base64 input is converted to CDATA first.
        Node cdata = n.getFirstChild();
        if ((cdata == null) || (cdata.getNodeType() != Node.CDATA_SECTION_NODE))
            return false;

        String text = ((CDATASection) cdata).getData();
        String msg = null;
        try {
            // Only InvalidRuleException becomes a failed ParseResult; other exceptions leave
            // isRuleValid.
            ExtractionParser.tryCreateRule(text, m_tokenizationContext);
        } catch (InvalidRuleException e) {
            msg = e.getMessage();
        }

        // The input RuleText belongs to the parsed request document, so it is deep-copied into
        // m_doc before appending.
        out.appendChild(m_doc.importNode(n, true));
        Element parseEl = (Element) out.appendChild(m_doc
                .createElement(XMLAPI[21]));
        // A rule that parses gives ParseResult success="true"; one that fails gives
        // success="false" with the parser message in CDATA.
        parseEl.setAttribute(XMLAPI[9], ((msg == null) ? "true" : "false"));
        if (msg != null) parseEl.appendChild(m_doc.createCDATASection(msg));

        return true;
    }

    /**
     * A request is accepted only if its root is an element named Input.
     */
    private boolean validInputNode(Node n) {
        return ((n != null) && (n.getNodeType() == Node.ELEMENT_NODE) && n
                .getNodeName().equals(XMLAPI[5]));
    }

    private Node error(int id, Element out) {
        return error(id, null, out);
    }

    /**
     * Appends an Error element with the code and an optional text message and sets success false
     * on the target; it returns the target so callers can return it directly.
     */
    private Node error(int id, String msg, Element out) {
        Element element = m_doc.createElement(XMLAPI[6]);
        element.setAttribute(XMLAPI[7], Integer.toString(id));
        if (msg != null) element.appendChild(m_doc.createTextNode(msg));
        out.appendChild(element);
        out.setAttribute(XMLAPI[9], "false");
        return out;
    }

    /**
     * Same shape as error, but success is left untouched.
     */
    private Node warning(int id, String msg, Element out) {
        Element element = m_doc.createElement(XMLAPI[23]);
        element.setAttribute(XMLAPI[7], Integer.toString(id));
        if (msg != null) element.appendChild(m_doc.createTextNode(msg));
        out.appendChild(element);
        return out;
    }

    /**
     * Each call builds a fresh Output element owned by m_doc, starting as successful.
     */
    private Element output() {
        Element element = m_doc.createElement(XMLAPI[8]);
        element.setAttribute(XMLAPI[9], "true");
        return element;
    }

    /**
     * The head part must have type 0; the next part selects a child of the page markup and each
     * later part a child of the current node, type 3 by index and type 4 by name, and any other
     * type throws. A path with only its head returns null.
     */
    private static MarkupTreeNode getStalkerMarkupNode(PageMarkup pm,
                                                       IdtPath p) {
        final IdtPathPart head = p.getHead();
        if (head.getType() != 0) {
            throw new RuntimeException("Unexpected path: " + p);
        }
        p = p.getTail();
        if (p.isEmpty()) {
            return null;
        }
        MarkupTreeNode currentNode;
        {
            final IdtPathPart part = p.getHead();
            switch (part.getType()) {
            case 3:
                currentNode = pm.getIndexedMarkup(part.getIndex());
                break;
            case 4:
                currentNode = pm.getNamedMarkup(part.getName());
                break;
            default:
                throw new RuntimeException("Unexpected path part: " + part);
            }
        }
        // Each pass descends one level; for a path of head, then type 4 with a name, then type 3
        // with an index, the result is the page's named markup and then that node's indexed child.
        while (true) {
            p = p.getTail();
            if (p.isEmpty()) {
                break;
            }
            final IdtPathPart part = p.getHead();
            switch (part.getType()) {
            case 3:
                currentNode = currentNode.getIndexedMarkup(part.getIndex());
                break;
            case 4:
                currentNode = currentNode.getNamedMarkup(part.getName());
                break;
            default:
                throw new RuntimeException("Unexpected path part: " + part);
            }
        }
        return currentNode;
    }

    @Override
    public String toString() {
        // Concatenation with an empty string yields "null" before any markup is set.
        return m_ectMarkup + "";
    }
    
	/**
	 * To be used with the isRuleValid api call
	 */
	public static Node convertRulesXMLFromBase64(Node in) {
		try {
			//RuleText
			NodeList ruleTextNodes = XPathAPI.selectNodeList(in, "//RuleText");
			for(int i = 0; i < ruleTextNodes.getLength(); i++) {
				Node ruleTextNode = ruleTextNodes.item(i);
				//convert from base64
				String ruleTextInBase64 = Nodes.getFirstChildValue(ruleTextNode);
				String ruleTextNotInBase64 = EncodeUtil.decodeBase64(ruleTextInBase64);
				
				// Takes the first child as the whole value and replaces it with a CDATA section
				// holding the decoded text.
				ruleTextNode.removeChild(ruleTextNode.getFirstChild());
				ruleTextNode.appendChild(ruleTextNode.getOwnerDocument().createCDATASection(
						ruleTextNotInBase64));
			}
			//DisjunctInfo
			NodeList disjunctInfoNodes = XPathAPI.selectNodeList(in, "//DisjunctInfo");
			for(int i = 0; i < disjunctInfoNodes.getLength(); i++) {
				Node disjunctInfoNode = disjunctInfoNodes.item(i);
				//convert from base64
				String disjunctInfoInBase64 = Nodes.getFirstChildValue(disjunctInfoNode);
				String disjunctInfoNotInBase64 = EncodeUtil.decodeBase64(disjunctInfoInBase64);
				
				disjunctInfoNode.removeChild(disjunctInfoNode.getFirstChild());
				disjunctInfoNode.appendChild(disjunctInfoNode.getOwnerDocument().createCDATASection(
						disjunctInfoNotInBase64));
			}
	        return in;
		}
		catch(TransformerException e) {
			// XPath failures are rethrown as an unchecked exception.
			throw new FetchRuntimeException(e);
		}
	}
	/**
	 * To be used with the learn and isRuleValid api calls
	 */
	public static Node convertRulesXMLToBase64(Node in) {
		try {
			//RuleText
			NodeList ruleTextNodes = XPathAPI.selectNodeList(in, "//RuleText");
			for(int i = 0; i < ruleTextNodes.getLength(); i++) {
				Node ruleTextNode = ruleTextNodes.item(i);
				//encode the RuleText node's text in base64
				String ruleTextNotInBase64 = Nodes.getFirstChildValue(ruleTextNode);
				String ruleTextInBase64 = EncodeUtil.encodeBase64(ruleTextNotInBase64);
				
				ruleTextNode.removeChild(ruleTextNode.getFirstChild());
				ruleTextNode.appendChild(ruleTextNode.getOwnerDocument().createTextNode(
						ruleTextInBase64));
			}
			//DisjunctInfo
			NodeList disjunctInfoNodes = XPathAPI.selectNodeList(in, "//DisjunctInfo");
			for(int i = 0; i < disjunctInfoNodes.getLength(); i++) {
				Node disjunctInfoNode = disjunctInfoNodes.item(i);
				//encode the DisjunctInfo node's text in base64
				String disjunctInfoNotInBase64 = Nodes.getFirstChildValue(disjunctInfoNode);
				String disjunctInfoInBase64 = EncodeUtil.encodeBase64(disjunctInfoNotInBase64);
				
				disjunctInfoNode.removeChild(disjunctInfoNode.getFirstChild());
				disjunctInfoNode.appendChild(disjunctInfoNode.getOwnerDocument().createTextNode(
						disjunctInfoInBase64));
			}
			return in;
		}
		catch(TransformerException e) {
			throw new FetchRuntimeException(e);
		}
	}

    /**
     * The root's first three children are taken in order as the sample, markup and learn requests;
     * the output of setMarkup itself is discarded, and the markup is printed through toString.
     */
    public static void main(String[] args) throws Exception {
        Document doc = Nodes.parse(new File(args[0]));
        Nodes.removeWhitespaceTextNodes(doc);
        TokenizationContext tokenizationContext = TokenizationContext.newInstance("Basic","Basic");
        XmlApi api = new XmlApi();
        api.setTokenizationContext(tokenizationContext);
        Node n = doc.getFirstChild().getFirstChild();
        System.out.println(Nodes.toString(api.setSampleDocuments(n)));
        n = n.getNextSibling();
        api.setMarkup(n);    
        System.out.println(api);
        n = n.getNextSibling();
        System.out.println(Nodes.toString(api.learn(n)));
    }
}
