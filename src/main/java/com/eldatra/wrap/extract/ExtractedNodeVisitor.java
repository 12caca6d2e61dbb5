package com.eldatra.wrap.extract;

/**
 * Called for each node of an instance tree.
 */
public interface ExtractedNodeVisitor {
  public void visit(ExtractedNode node);
}
