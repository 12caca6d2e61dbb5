package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.Util;
import com.eldatra.tokenization.api.Tokenizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Represents one Stalker-like, non-simple rule.
public class Rule
{
    // m_landmarks should be Landmark instances.
    private List m_landmarks;

    private DirectionModel m_dirModel;

    // The soft negatives matched by this rule.
    private Map /*<LandmarkMatchToken, Soft Negative>*/ m_matchedSoftNegatives;

    // The positives extracted by this rule.
    private Map /*<Object, DocumentPositionWithType>*/ m_positives;

    /**
     * The soft-negative and positive maps stay null until their setters are called. setPositives
     * must precede getPositivesAsString.
     */
    public Rule(DirectionModel dirModel)
    {
	m_dirModel = dirModel;
	m_landmarks = new ArrayList();
    }

    // Appends another landmark to this rule.
    public void add(Landmark landmark)
    {
	// Rejecting null here keeps toString from dereferencing a null landmark later.
	if (landmark == null) {
	    throw new IllegalArgumentException("null landmark");
	}
	m_landmarks.add(landmark);
    }

    public void setMatchedSoftNegatives(Map map)
    {
	m_matchedSoftNegatives = map;
    }
    public Map getMatchedSoftNegatives()
    {
	return m_matchedSoftNegatives;
    }

    public void setPositives(Map map)
    {
	m_positives = map;
    }
    public Map getPositives()
    {
	return m_positives;
    }

    /**
     * Returns the content of the documents which were tasked and
     * extracted with this rule.
     */
    public String getPositivesAsString()
    {
	// Each value must be a DocumentPositionWithType. The output has one line per positive, in the
	// map's iteration order.
	StringBuffer sb = new StringBuffer();
	Iterator it = m_positives.values().iterator();
	while(it.hasNext())
	{
	    DocumentPositionWithType docPos = (DocumentPositionWithType)it.next();
	    sb.append(docPos.getTask().toContentString());
	    sb.append(Util.LINE_SEPARATOR);
	}
	return sb.toString();
    }

    // Converts the rule into a human-readable format.
    public String toString(Tokenizer tokenizer)
    {
	return toString(tokenizer, null, null);
    }

    // Converts the rule into a human-readable format.
    // Prepends in the left and right template landmarks.
    public String toString(Tokenizer tokenizer, Landmark leftTemplate, Landmark rightTemplate)
    {
	// The direction model chooses which of the two templates, if any, leads the rule.
	Landmark templateLandmark = m_dirModel.templateLandmark(leftTemplate, rightTemplate);

	StringBuffer sb = new StringBuffer();

	// Write the other landmarks.
	if (m_landmarks.size() == 0)
	{
	    // A rule without landmarks prints only a template, or the model's initial transition when
	    // there is none.
	    if (templateLandmark != null)
	    {
		// Print in the template.
		sb.append(templateLandmark.toString(tokenizer));
	    }
	    else
	    {
		sb.append(m_dirModel.initialTransition());
	    }
	}
	else
	{
	    boolean first = true;
	    Iterator it = m_landmarks.iterator();
	    while(it.hasNext())
	    {
		Landmark landmark = (Landmark)it.next();
		// The template is written once, just before the first landmark, so it leads the printed
		// rule.
		if (first) {
		    if (templateLandmark != null)
		    {
			// Print in the template.
			sb.append(templateLandmark.toString(tokenizer));
		    }
		    first = false;
		}
		sb.append(landmark.toString(tokenizer));
	    }
	}

	return sb.toString();
    }
}
