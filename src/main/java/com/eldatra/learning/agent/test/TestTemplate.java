/*
 * Command-line checks of template building. main treats args[0] and args[1] as character lists,
 * builds a template and its slots with the core TemplateUtil, and prints the coverage and the
 * template. main0 adds each named file to a Template, printing it after every add. Unless the
 * "nodata" property is set, it then extracts and prints each document's slots, also writing them
 * under a "slots" directory when the "write" property is set.
 */
package com.eldatra.learning.agent.test;

import com.eldatra.learning.core.common.ListWrapper;
import com.eldatra.learning.core.template.Template;
import com.eldatra.learning.core.template.TemplateUtil;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.learning.document.ElsyDoc;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestTemplate {
    /**
     * Boxes each char, so a string becomes a list whose elements the template code compares one
     * character at a time.
     */
    private static List charList(String s) {
        List o = new ArrayList();
        for (int i = 0; i < s.length(); i++) {
            o.add(new Character(s.charAt(i)));
        }
        return o;
    }

    public static void main(String[] args) throws Exception {
        List strings = new ArrayList();
        strings.add(new ListWrapper(charList(args[0])));
        strings.add(new ListWrapper(charList(args[1])));
        // Uses the core template TemplateUtil from the import list, not the agent one that writes
        // slots.
        TemplateUtil.TemplateInfo ti = TemplateUtil.buildTemplateAndGetSlots(new ListWrapper(strings));
        System.out.println(ti.coverage());
        System.out.println(ti.template);

    }

    public static void main0(String[] args) throws Exception {
        Template template = new Template();
        TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker");

        for (int i = 0; i < args.length; i++) {
            template.add(new DefaultElsyDoc(new File(args[i]), ctx));
            System.out.println("Template after " + args[i] + "(" + template.totalStripeLength() + ")");
            System.out.println(template);
            System.out.println("");
        }

        // If the directory already exists, mkdir returns false and the run goes on using it.
        File rootSlotDir = new File("slots");
        rootSlotDir.mkdir();

        if (System.getProperty("nodata") == null) {
            for (int i = 0; i < args.length; i++) {
                ElsyDoc doc = new DefaultElsyDoc(new File(args[i]), ctx);
                System.out.println("");
                System.out.println("Document: " + args[i] + "(" + doc.size() + ")");

                Template.BandedList bl = template.getSlots(doc);
                System.out.println(bl);

                if (System.getProperty("write") != null) {
                    // Slot output for each document is named after the input's base file name,
                    // with no directory part.
                    Template.writeSlots(rootSlotDir, (new File(args[i])).getName(), bl);
                }

            }
        }
    }

}
