/*
 * Stores sample document contents and file names side by side under the same id. On the first
 * getTemplate call it builds one Template from every stored content and caches it; later calls
 * return that cached template.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.template.Template;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Data structure for sample documents.
 *
 * Maps ids to documents contents.
 */
public class SampleDocuments
{
    private Map /*<Object, String>*/ m_samples = new HashMap();
    private Map /*<Object, String>*/ m_filenames = new HashMap();

    private Template m_template;

    private TokenizationContext m_tokenizationContext;

    public SampleDocuments(TokenizationContext tokenizationContext)
    {
	m_tokenizationContext = tokenizationContext;
    }

    public void putSampleDoc(String id, String fn, String contents)
    {
	m_samples.put(id, contents);
	m_filenames.put(id, fn);
    }

    public String getSampleDocContent(String id)
    {
	return (String)m_samples.get(id);
    }

    public String getSampleDocFilename(String id)
    {
	return (String)m_filenames.get(id);
    }

    public Template getTemplate()
    {
	if (Properties.getPropertyAsBoolean("notemplates"))
	{
	    return null;
	}

	// Samples put after the first build are not added, since the cached template is returned as it
	// is.
	if (m_template == null)
	{
	    m_template = new Template();
	    // HashMap order, so documents reach the template in no fixed order.
	    Iterator it = m_samples.values().iterator();
	    while(it.hasNext())
	    {
		String contents = (String)it.next();
		// Note that the sample docs are not phony
		BasicList l = new DefaultElsyDoc(contents, m_tokenizationContext);
		m_template.add(l);

		LearnCanceller.cancelIfRequested();
	    }
	}

	return m_template;
    }

    /**
     * Equality looks only at contents by id; file names, the template and the context are ignored.
     */
    public boolean equals(Object o)
    {
	if (!(o instanceof SampleDocuments)) {
	    return false;
	}
	return m_samples.equals(((SampleDocuments)o).m_samples);
    }
}
