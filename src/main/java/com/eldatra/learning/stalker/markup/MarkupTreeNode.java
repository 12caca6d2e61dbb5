/*
 * Builds and checks the markup tree of one page. Children are created on first lookup, by name
 * (making the node a group) or by integer index (making it a list). Once user markups are set,
 * computeBeginEnd walks the tree depth-first and gives each node a computed span: its own user
 * markup if present, otherwise one derived from its children. validateMarkup reads those computed
 * spans, so it must run after computeBeginEnd, or the order checks silently skip every row. Path
 * methods rebuild a node's path recursively from the root.
 */
package com.eldatra.learning.stalker.markup;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.common.util.misc.Fetch;
import com.eldatra.learning.stalker.core.Range;
import com.eldatra.learning.stalker.ect.EctPath;
import com.eldatra.learning.stalker.ect.EctPathPart;
import com.eldatra.wrap.idt.IdtPath;
import com.eldatra.wrap.idt.IdtPathPart;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MarkupTreeNode implements MarkupContainer
{
	private PageMarkup m_pageMarkup;
	private MarkupTreeNode m_parent;
	private HashMap m_namedChildren;
	/**
	 * A TreeMap keeps rows in ascending index order, so a negative marker index such as -1 is
	 * visited before row 0 and lastKey is the highest row index.
	 */
	private TreeMap m_indexedChildren;
	private Markup m_userMarkup;
	private Markup m_computedMarkup;
	/**
	 * A String for named children, an Integer for indexed ones, and null for the root.
	 */
	private Object m_id;

	private MarkupTreeNode(PageMarkup pageMarkup, MarkupTreeNode parent)
	{
		m_pageMarkup = pageMarkup;
		m_parent = parent;
		m_namedChildren = new HashMap();
		m_indexedChildren = new TreeMap();
	}
	
	public MarkupTreeNode(PageMarkup pageMarkup)
	{
		this(pageMarkup, null);
	}
	
	public MarkupTreeNode(PageMarkup pageMarkup, MarkupTreeNode parent,
			String name)
	{
		this(pageMarkup, parent);
		m_id = name;
	}
	
	public MarkupTreeNode(PageMarkup pageMarkup, MarkupTreeNode parent,
			Integer index)
	{
		this(pageMarkup, parent);
		m_id = index;
	}
	
	/**
	 * Lookup also builds the tree: the first call with a name creates and stores the child, and
	 * later calls return that same node.
	 */
	public MarkupTreeNode getNamedMarkup(String name)
	{
		MarkupTreeNode node = (MarkupTreeNode) m_namedChildren.get(name);
		
		if (node == null)
		{
			node = new MarkupTreeNode(m_pageMarkup, this, name);
			m_namedChildren.put(name, node);
		}
		return node;
	}
	
	public MarkupTreeNode getIndexedMarkup(int index)
	{
		Integer indexInt = new Integer(index);
		MarkupTreeNode node = (MarkupTreeNode) m_indexedChildren.get(indexInt);
		
		if (node == null)
		{
			node = new MarkupTreeNode(m_pageMarkup, this, indexInt);
			m_indexedChildren.put(indexInt, node);
		}
		return node;
	}
	
	PageMarkup getPageMarkup()
	{
		return m_pageMarkup;
	}
	
	/**
	 * A node may be a group or a list but not both. A leaf's computed span is simply its user
	 * markup, which may be null.
	 */
	void computeBeginEnd()
	{
		if (hasIndexedChildren() && hasNamedChildren())
			throw new FetchRuntimeException(getIdtPath() + " is both a group and a list?");
		
		if (hasNamedChildren())
			computeGroupBeginEnd();
		else if (hasIndexedChildren())
			computeListBeginEnd();
		else
			setComputedMarkup(getUserMarkup());
	}

	/**
	 * Takes the smallest begin and largest end over children that have a computed span. For
	 * example, children [5,9] and [2,7] give [2,9]. Children without a span are ignored.
	 */
	private void computeGroupBeginEnd()
	{
		boolean foundValidChild = false;
		int validChildBegin = -1;
		int validChildEnd = -1;
		
		Iterator it = m_namedChildren.values().iterator();
	
		while (it.hasNext())
		{
			MarkupTreeNode child = (MarkupTreeNode) it.next();
			child.computeBeginEnd();
			Markup childMarkup = child.getComputedMarkup();
			
			if (childMarkup != null)
			{
				if (! foundValidChild || childMarkup.begin < validChildBegin)
					validChildBegin = childMarkup.begin;
					
				if (! foundValidChild || childMarkup.end > validChildEnd)
					validChildEnd = childMarkup.end;
					
				foundValidChild = true;
			}
		}
		
		// A user markup always overrides the derived span. With no user markup and no child span,
		// the computed markup stays null.
		Markup userMarkup = getUserMarkup();
		setComputedMarkup(userMarkup);
		
		if (userMarkup == null && foundValidChild)
			setComputedMarkup(new Markup(validChildBegin, validChildEnd,
				null));
	}
	
	/**
	 * Every row is computed first, so row spans exist before the list span is derived from them.
	 */
	private void computeListBeginEnd()
	{
		Iterator it = m_indexedChildren.values().iterator();
		
		while (it.hasNext())
		{
			MarkupTreeNode child = (MarkupTreeNode) it.next();
			child.computeBeginEnd();
		}
		
		Markup userMarkup = getUserMarkup();
		setComputedMarkup(userMarkup);
		
		// The list span runs from row 0's begin to the last row's end. For example, rows 0 [3,8]
		// and 1 [10,15] give [3,15]. If row 0 is missing or has no span, the computed markup stays
		// null.
		if (userMarkup == null)
		{
			MarkupTreeNode firstRow =
				(MarkupTreeNode) m_indexedChildren.get(new Integer(0));
			
			if (firstRow == null)
				return;
			
			Markup firstRowMarkup = firstRow.getComputedMarkup();
			
			if (firstRowMarkup == null)
				return;
				
			// index -1 marks the last row; otherwise use the highest index
			MarkupTreeNode lastRow = (MarkupTreeNode)
				m_indexedChildren.get(new Integer(-1));
				
			if (lastRow == null)
				lastRow = (MarkupTreeNode)
					m_indexedChildren.get(m_indexedChildren.lastKey());
					
			if (lastRow == null)
				return;
				
			Markup lastRowMarkup = lastRow.getComputedMarkup();
			
			if (lastRowMarkup == null)
				return;
			
			setComputedMarkup(
				new Markup(firstRowMarkup.begin, lastRowMarkup.end, null));
		}		
	}
	
	public void setUserMarkup(Markup userMarkup)
	{
		m_userMarkup = userMarkup;
	}
	
	public Markup getUserMarkup()
	{
		return m_userMarkup;
	}
	
	public void setComputedMarkup(Markup computedMarkup)
	{
		m_computedMarkup = computedMarkup;
	}
	
	public Markup getComputedMarkup()
	{
		return m_computedMarkup;
	}

	/**
	 * The root adds a ROOT part. A named child adds a NAME part with its name, and an indexed child
	 * adds an INDEX part without its index.
	 */
	public EctPath getEctPath()
	{
		if (m_parent == null)
			return new EctPath().add(new EctPathPart(EctPathPart.ROOT));
		
		EctPath parentPath = m_parent.getEctPath();
		
		if (m_id instanceof String)
			return parentPath.add(new EctPathPart(
				EctPathPart.NAME, (String) m_id));
		else if (m_id instanceof Integer)
			return parentPath.add(new EctPathPart(EctPathPart.INDEX));
		else
			throw new FetchRuntimeException("Unexpected id class.");
	}

	/**
	 * Follows the same recursion as getEctPath, but an indexed child's part keeps its index value,
	 * so sibling rows get distinct paths here.
	 */
	public IdtPath getIdtPath()
	{
		if (m_parent == null)
			return new IdtPath().add(new IdtPathPart(0));
		
		IdtPath parentPath = m_parent.getIdtPath();
		
		if (m_id instanceof String)
			return parentPath.add(new IdtPathPart(4,
				getIdAsString()));
		else if (m_id instanceof Integer)
			return parentPath.add(new IdtPathPart(3,
				getIdAsInt()));
		else
			throw new FetchRuntimeException("Unexpected id class.");
	}

	/**
	 * A new wrapper is made on each call; wrappers compare equal through the node they hold.
	 */
	public MarkupId getMarkupId()
	{
		return new MarkupId(this);
	}
	
	MarkupTreeNode getRoot()
	{
		return m_parent == null ? this : m_parent.getRoot();
	}
	
	public MarkupTreeNode getParent()
	{
		return m_parent;
	}
	
	/**
	 * Visits in pre-order: the node itself first, then named children in hash order, then indexed
	 * children in ascending index order. A null filter accepts every node. A null list collects
	 * nothing but still recurses.
	 */
	void listNodes(MarkupTreeNodeFilter filter, List list)
	{
		if ((filter == null || filter.accept(this)) && list != null)
			list.add(this);
		
		Iterator it = m_namedChildren.values().iterator();

		while (it.hasNext())
		{
			MarkupTreeNode child = (MarkupTreeNode) it.next();
			child.listNodes(filter, list);
		}
		
		it = m_indexedChildren.values().iterator();
		
		while (it.hasNext())
		{
			MarkupTreeNode child = (MarkupTreeNode) it.next();
			child.listNodes(filter, list);
		}
	}
	
	/**
	 * Writes one line per node, indented one space per depth, using the same child order as
	 * listNodes.
	 */
	public String toString(int indent)
	{
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < indent; i++)
			sb.append(' ');
		
		sb.append(m_id + "-" + m_userMarkup + ", " + m_computedMarkup +
			Fetch.LINE_SEPARATOR);
		
		Iterator it = m_namedChildren.values().iterator();
	
		while (it.hasNext())
		{
			MarkupTreeNode child = (MarkupTreeNode) it.next();
			sb.append(child.toString(indent + 1));
		}
		
		it = m_indexedChildren.values().iterator();
	
		while (it.hasNext())
		{
			MarkupTreeNode child = (MarkupTreeNode) it.next();
			sb.append(child.toString(indent + 1));
		}
		
		return sb.toString();
	}

	/**
	 * Valid only for indexed nodes; the cast fails for a named node or the root.
	 */
	int getIdAsInt()
	{
		return ((Integer) m_id).intValue();
	}
	
	String getIdAsString()
	{
		return (String) m_id;
	}
	
	boolean hasIndexedChildren()
	{
		return ! m_indexedChildren.isEmpty();
	}
	
	boolean hasNamedChildren()
	{
		return ! m_namedChildren.isEmpty();
	}
	
	public boolean hasChildren()
	{
		return hasIndexedChildren() || hasNamedChildren();
	}
	
	/**
	 * Only list nodes are checked; PageMarkup calls this once for each node in the tree.
	 */
	void validateMarkup(List errors)
	{
		if (hasIndexedChildren())
			validateRows(errors);
	}
	
	/**
	 * Compares each non-negative row with the previous non-negative row. A negative-index row is
	 * set aside as the end marker.
	 */
	private void validateRows(List errors)
	{
		MarkupTreeNode lastRow = null;
		MarkupTreeNode prevRow = null;
		int firstRowNo = -1;
		
		Iterator it = m_indexedChildren.entrySet().iterator();
		
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			
			int rowNo = ((Integer) entry.getKey()).intValue();
			MarkupTreeNode row = (MarkupTreeNode) entry.getValue();
			
			// a negative index marks the last row
			if (rowNo < 0)
			{
				lastRow = row;
				continue;
			}
			
			// Because the rows come in ascending order, the first non-negative index seen is the
			// minimum.
			if (firstRowNo < 0 || firstRowNo > rowNo)
				firstRowNo = rowNo;
			
			if (prevRow != null)
				validateConsecutiveRows(prevRow, row, errors);
			
			prevRow = row;
		}
		
		// Rows 1 and 2 alone give firstRowNo 1, which produces a warning. A list holding only row
		// -1 leaves firstRowNo at -1 and warns too.
		if (! m_indexedChildren.isEmpty() && firstRowNo != 0)
		{
			String msg = "First row of " + getIdtPath().toABString() +
				" on page " + m_pageMarkup.getShortFilename() +
				" is not marked up.";
			
			MarkupError e = new MarkupError(msg);
			e.setWarning(true);
			errors.add(e);
		}
		
		// The end-marker row must come after the highest-numbered row.
		if (lastRow != null && prevRow != null)
			validateConsecutiveRows(prevRow, lastRow, errors);
	}

	/**
	 * Reports an error when the earlier row's end reaches the later row's begin. For example,
	 * [3,8] followed by [8,12] fails because 8 >= 8. If either row lacks a computed span, the
	 * check is skipped.
	 */
	private static void validateConsecutiveRows(MarkupTreeNode row0,
			MarkupTreeNode row1, List errors)
	{
		Range prevRange = row0.getComputedMarkup();
		Range range = row1.getComputedMarkup();
		
		if (prevRange != null && range != null && prevRange.end >= range.begin)
			errors.add(new MarkupError(row0.getIdtPath().toString() +
				" must precede " + row1.getIdtPath().toString()));
	}
}
