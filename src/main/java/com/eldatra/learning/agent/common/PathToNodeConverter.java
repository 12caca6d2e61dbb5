/*
 * Builds a tree of extraction nodes from EctMarkup paths on demand, caching each node by its path
 * so that repeated lookups return the same instance. The constructor seeds the cache with a
 * non-leaf node named root under a one-part path of index 0. getNode classifies an unseen path as
 * a leaf, list or group. It then fetches the parent's node, attaches the new node to it as a
 * child, and caches it. Row paths are never cached and resolve to their parent's node.
 */
package com.eldatra.learning.agent.common;

import com.eldatra.learning.stalker.ect.EctPath;
import com.eldatra.learning.stalker.ect.EctPathPart;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.wrap.agent.ExtractionNode;
import com.eldatra.wrap.agent.LeafNode;
import com.eldatra.wrap.agent.NonLeafNode;

import java.util.TreeMap;

/**
 * Converts an EctMarkup into a tree (graph) of ExtractionNodes (returning the root node).
 */
public class PathToNodeConverter
{
    public PathToNodeConverter( EctMarkup em )
    {
        m_em = em;
        m_map = new TreeMap();
        m_rootPath = new EctPath();
        m_rootPath = m_rootPath.add( new EctPathPart( 0 /*index*/ ) );
        ExtractionNode en = new NonLeafNode( 6, "", "root", null, null, null, null, false );
        m_map.put( m_rootPath, en );
    }

    public ExtractionNode getNode( EctPath path )
    {
        // rows have no node of their own; they map to their parent's node
        if ( m_em.isRowPath( path ) )
            return getNode( path.getParent() );

        ExtractionNode result = (ExtractionNode)m_map.get( path );

        // The parent lookup recurses up until it reaches a cached ancestor, such as the root, so
        // missing ancestors are created and attached first. A path the markup gives no type throws
        // an Error.
        if ( result == null )
        {
            if ( m_em.isLeafPath( path ) )
                result = new LeafNode( 2, "",
                    path.getLast().getName(), null, null, null, false );
            else if ( m_em.isListPath( path ) )
                result = new NonLeafNode( 0, "",
                    path.getLast().getName(), null, null, null, null, false );
            else if ( m_em.isGroupPath( path ) )
                result = new NonLeafNode( 1, "",
                    path.getLast().getName(), null, null, null, null, false );
            else
                throw new Error( "no type for: " + path );
            
            EctPath parentPath = path.getParent();
            NonLeafNode parentNode = (NonLeafNode)getNode( parentPath );
            parentNode.addChildNode( result );
            m_map.put( path, result );
        }
        return result;
    }
    
    public ExtractionNode getRoot()
    {
        return (NonLeafNode)m_map.get( m_rootPath );
    }
    
    /**
     * A TreeMap orders its keys by natural ordering, so EctPath keys must be Comparable.
     */
    private TreeMap m_map;
    private EctPath m_rootPath;
    private EctMarkup m_em;
}
