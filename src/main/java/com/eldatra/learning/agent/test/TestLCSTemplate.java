/*
 * Command-line run of LCSTemplate over the given files, in two passes. The first pass matches
 * every document into the template. The second pass re-reads each file, extracts its slots with
 * the learned template, and writes them to out.csv nested as LCSSlots, then File, then the
 * Filename followed by one field per slot. Every match runs before any extraction, so all files
 * are extracted against the template learned from all of them.
 */
package com.eldatra.learning.agent.test;

import com.eldatra.learning.agent.template.TemplateUtil;
import com.eldatra.learning.core.common.CSVWriter;
import com.eldatra.learning.core.template.LCSTemplate;
import com.eldatra.learning.core.template.Template;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.learning.document.ElsyDoc;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.io.File;
import java.io.FileOutputStream;

public class TestLCSTemplate {
    public static void main(String[] args) throws Exception {
        LCSTemplate template = new LCSTemplate();
        TokenizationContext tokenizationContext = TokenizationContext.newInstance("Stalker", "Stalker");

        for (int i = 0; i < args.length; i++) {
            System.out.println("Adding: " + args[i]);
            template.match(new DefaultElsyDoc(new File(args[i]), tokenizationContext));
        }

        System.out.println(template);

        // Output goes to out.csv in the working directory, and an existing file there is replaced.
        CSVWriter out = new CSVWriter(new FileOutputStream("out.csv"));

        out.openTag("LCSSlots");

        for (int i = 0; i < args.length; i++) {
            System.out.println("Extracting: " + args[i]);
            out.openTag("File");
            // Each document is tokenized from disk again instead of reusing the first pass's
            // object.
            ElsyDoc tokens = new DefaultElsyDoc(new File(args[i]), tokenizationContext);
            out.openTag("Filename");
            out.print(args[i]);
            out.closeTag();
            Template.BandedList bl = template.getSlots(tokens);
            System.out.println(bl);
            // Setting the "html" system property to any value keeps markup tokens in the written
            // fields.
            TemplateUtil.write(bl, out, System.getProperty("html") != null);
            out.closeTag();
        }

        // The outer LCSSlots tag is closed before the writer itself is closed.
        out.closeTag();
        out.close();
    }
}
