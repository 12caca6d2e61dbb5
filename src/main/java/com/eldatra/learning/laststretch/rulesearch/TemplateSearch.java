package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.common.DefaultSubList;
import com.eldatra.learning.core.common.ListWrapper;
import com.eldatra.learning.core.template.Template;
import com.eldatra.tokenization.impl.BasicTokenList;
import com.eldatra.tokenization.impl.TokenizationContext;

/**
 * This class is a wrapper around the Template class.
 *
 * It computes the template information (if any) for a given task.
 */
public class TemplateSearch
{
    private Template m_template;
    private Task m_task;

    // The left landmark and right landmark returned from the template.
    // Either may be null.
    private Landmark m_leftTemplateLandmark;
    private Landmark m_rightTemplateLandmark;

    private TokenizationContext m_tokenizationContext;

    public TemplateSearch(Template template, Task task, TokenizationContext ctx)
    {
	m_template = template;
	m_task = task;
	m_tokenizationContext = ctx;
    }

    /**
     * Applies the template to the tasks.
     *
     * If successful, the landmarks returned by template may
     * be accessed with getLeftLandmark and getRightLandmark.
     *
     * If the process is not successful, this function returns
     * false.  It is not successful if the template does not
     * have a stripe on the desired side.
     */
    public boolean applyTemplate()
    {
	try
	{
	    // -1 means no stripe was found. With no positive tasks, both stay -1 and the method
	    // returns false.
	    int minStripe = -1;
	    int maxStripe = -1;
	    for(int i = 0; i < m_task.size(); i++)
	    {
		DocumentTask dt = m_task.get(i);

		// Find the stripe for each elsy.
		Template.BandedList slotList = m_template.getSlots(new ListWrapper(dt.tokens().toList()));
		// One positive document the template cannot slot stops the scan and drops both sides, as
		// when it is the first one.
		if (slotList == null)
		{
		    minStripe = -1;
		    maxStripe = -1;
		    break;
		}

		// InitialLeft
		Template.BandedList.PositionInfo positionInfo = slotList.getPositionInfo(dt.getGTarget());
		// The left stripe is one before the target's slot. The smallest over all positives is
		// kept, so the landmark precedes every target. For example, slots 3 and 5 give stripes 2
		// and 4, and 2 is kept.
		int stripeIndex = positionInfo.index - 1;
		if (i == 0) {
		    minStripe = stripeIndex;
		}
		else {
		    if (stripeIndex < minStripe)
		    {
			minStripe = stripeIndex;
		    }
		}

		// Final Right
		positionInfo = slotList.getPositionInfo(dt.getGTarget());
		// Inside a band, the target uses that band's index, otherwise the next one. The largest
		// over all positives is kept. For example, slot 4 outside a band gives 5.
		stripeIndex = positionInfo.inBand ? positionInfo.index : positionInfo.index + 1;
		if (i == 0) {
		    maxStripe = stripeIndex;
		}
		else {
		    if (stripeIndex > maxStripe)
		    {
			maxStripe = stripeIndex;
		    }
		}
	    }

	    // Get the left landmark.
	    Template.TemplateLandmark leftTlm = null;
	    if (minStripe >= 0)
	    {
		leftTlm = m_template.getTemplateLandmark(minStripe);
		DefaultSubList lm = leftTlm.tokens;
		// The sublist's right index plus one is passed as the end. For example, tokens 3 to 5 give
		// left 3 and end 6.
		m_leftTemplateLandmark = new Landmark(new ForwardModel(),
		        new BasicTokenList(lm.list), lm.left, lm.right + 1,
			m_tokenizationContext);
	    }

	    // Get the right landmark.
	    Template.TemplateLandmark rightTlm = null;
	    // maxStripe can be one past the last stripe. Only indexes below the template size yield a
	    // right landmark.
	    if (maxStripe >= 0 && maxStripe < m_template.size())
	    {
		rightTlm = m_template.getTemplateLandmark(maxStripe);
		DefaultSubList lm = rightTlm.tokens;
		m_rightTemplateLandmark = new Landmark(new ForwardModel(),
			new BasicTokenList(lm.list), lm.left, lm.right + 1,
			m_tokenizationContext);
	    }

	    // See if the surrounding landmarks are stop
	    // tokens of our task.
	    if (m_leftTemplateLandmark != null && m_leftTemplateLandmark.containsStopToken(m_task.getStopTokens()))
	    {
		// Ignore this landmark.
		m_leftTemplateLandmark = null;
		// Clearing leftTlm as well keeps updateDocumentTask from setting an offset for a dropped
		// landmark.
		leftTlm = null;
	    }
	    if (m_rightTemplateLandmark != null && m_rightTemplateLandmark.containsStopToken(m_task.getStopTokens()))
	    {
		// Ignore this landmark.
		m_rightTemplateLandmark = null;
		// Same as for the left side: no right offset is set once the landmark is dropped.
		rightTlm = null;
	    }

	    // Update the offsets for each task.
	    if (minStripe >= 0 || maxStripe >= 0)
	    {
		// Add this information to the appropriate document tasks.
		for(int i = 0; i < m_task.size(); i++)
		{
		    // Negatives receive offsets from stripes computed on the positives only.
		    updateDocumentTask(m_task.get(i), leftTlm, rightTlm, minStripe, maxStripe);
		}

		for(int i = 0; i < m_task.sizeNegative(); i++)
		{
		    updateDocumentTask(m_task.getNegative(i), leftTlm, rightTlm, minStripe, maxStripe);
		}

		// True whenever either stripe was found, even if both landmarks were then dropped as stop
		// tokens.
		return true;
	    }
	    else
	    {
		return false;
	    }
	}
	catch(BadMarkupException e)
	{
	    // There should be no bad markup exceptions.
	    throw new Error("Something went wrong in the template algorithm. A BadMarkupException was thrown.");
	}
    }

    public Landmark getLeftLandmark()
    {
	return m_leftTemplateLandmark;
    }

    public Landmark getRightLandmark()
    {
	return m_rightTemplateLandmark;
    }

    ////////////////////////////////////////////////////////////
    // helper methods
    ////////////////////////////////////////////////////////////

    private void updateDocumentTask(DocumentTask dt, Template.TemplateLandmark leftTlm,
	    Template.TemplateLandmark rightTlm, int minStripe, int maxStripe)
        throws BadMarkupException
    {
	BasicList doc = new ListWrapper(dt.tokens().toList());
	// Slots are recomputed for each document. A negative the template does not fit keeps its
	// parent bounds.
	Template.BandedList slotList = m_template.getSlots(doc);
	if (slotList == null)
	{
	    return;
	}
	if (leftTlm != null)
	{
	    // this is the end of the stripe.
	    BasicList seq = slotList.get(minStripe + 1);
	    // Start of the slot after the stripe, minus the landmark's rightOffset, minus one. For
	    // example, a slot start of 40 and rightOffset 2 give 37.
	    dt.setLeftTemplate(seq.toAncestorIndex(doc, 0) - leftTlm.rightOffset - 1);
	}
	if (rightTlm != null)
	{
	    // this is the beginning of the stripe.
	    BasicList seq = slotList.get(maxStripe + 1);
	    // Start of the slot after the stripe, minus rightOffset, with no extra one. For example,
	    // 40 and 2 give 38.
	    dt.setRightTemplate(seq.toAncestorIndex(doc, 0) - rightTlm.rightOffset);
	}
    }
}
