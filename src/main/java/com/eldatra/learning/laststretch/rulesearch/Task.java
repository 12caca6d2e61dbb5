package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.tokenization.impl.TokenizationContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// The basic unit of ETC is the task (set of positives and set of negatives).
// This class represents a positive and negative set.
public class Task
{
    private List /*<DocumentTask>*/ m_documentTasks = new ArrayList();
    private List /*<DocumentTask>*/ m_negDocumentTasks = new ArrayList();

    // If true, this is a leftOfContent task, otherwise
    // This is a right of content task.
    // This is not really necessary; we could just look at the
    // first document task and assume that the rest are the same,
    // but that is ugly.
    private boolean m_leftOfContent;
    /**
     * The two flags are set independently. Nothing here stops both from being true.
     */
    private boolean m_rightOfContent;

    private Set m_stopTokens;  // Set<Token>

    /**
     * Read once, when the class loads. Changing stoptokentext afterwards has no effect on new
     * tasks.
     */
    private static String m_stopTokenText = Properties.getPropertyAsString("stoptokentext");

    public Task(boolean leftOfContent, boolean rightOfContent, TokenizationContext ctx)
    {
	m_leftOfContent = leftOfContent;
	m_rightOfContent = rightOfContent;
	m_stopTokens = new HashSet();
	// The text is split into tokens, and each one becomes a separate stop token. A multi-token
	// block does not act as a unit.
	if (m_stopTokenText != null)
	{
	    // Any number of tokens may appear in this string.
	    List l = ctx.tokenize(m_stopTokenText).toList();
	    m_stopTokens.addAll(l);
	}
    }

    // Add a positive document task.
    public void add(DocumentTask documentTask)
    {
	m_documentTasks.add(documentTask);
    }

    // Add a negative document task.
    public void addNegative(DocumentTask documentTask)
    {
	m_negDocumentTasks.add(documentTask);
    }

    public DocumentTask get(int i)
    {
	return (DocumentTask)m_documentTasks.get(i);
    }

    public DocumentTask getNegative(int i)
    {
	return (DocumentTask)m_negDocumentTasks.get(i);
    }

    public DocumentTask findNegative(Object taskId)
    {
	// Returns null when no negative task matches. The first match wins.
	int index = m_negDocumentTasks.indexOf(taskId);
	return index < 0 ? null : getNegative(index);
    }

    public int size()
    {
	return m_documentTasks.size();
    }

    public int sizeNegative()
    {
	return m_negDocumentTasks.size();
    }

    public boolean isLeftOfContent()
    {
	return m_leftOfContent;
    }

    public boolean isRightOfContent()
    {
	return m_rightOfContent;
    }

    public Set getStopTokens()
    {
	// Returns the live set, so changes made by the caller affect this task.
	return m_stopTokens;
    }

    public void setStopTokens(Set stopTokens)
    {
	// Adds to the existing set rather than replacing it. The configured stop tokens are kept, and
	// repeated calls accumulate.
	m_stopTokens.addAll(stopTokens);
    }
}
