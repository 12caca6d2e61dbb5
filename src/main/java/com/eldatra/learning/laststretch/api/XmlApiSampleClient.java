/*
 * Runs one learning session from the XML file given as the only argument: the root's first three
 * children go in order to setSampleDocuments, setMarkup and learn on one XmlApi with a "Stalker"
 * tokenization context.
 */
package com.eldatra.learning.laststretch.api;

import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlApiSampleClient {
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Need name of xml file as only argument. ");
			System.err.println("See 'text.xml' for a sample of the structure of this file.");
			System.exit(1);
		}
		final Document doc = Nodes.parse(new File(args[0]));
		Nodes.removeWhitespaceTextNodes(doc);

		final TokenizationContext ctx = TokenizationContext.newInstance("Stalker",
				"Stalker");
		final XmlApi api = new XmlApi();
		api.setTokenizationContext(ctx);

		// Only the learn output is printed; errors from the first two calls show only through
		// their effect on learning.
		Node n = doc.getFirstChild().getFirstChild();
		api.setSampleDocuments(n);
		n = n.getNextSibling();

		api.setMarkup(n);
		n = n.getNextSibling();

		System.out.println(Nodes.toString(api.learn(n)));
	}
}
