package com.eldatra.wrap.extract.core;

import com.eldatra.wrap.extract.ExtractedNode;
import com.eldatra.wrap.extract.ExtractionContext;
import com.eldatra.wrap.idt.IdtPath;
import com.eldatra.wrap.idt.IdtPathPart;

/**
 * Applies an embedded catalog tree to a page.
 */
public class ExtractionAlgorithm {
  /**
   * The instance tree of the page: the root node spans the range, at path "/"; a node whose rule
   * fails is left out with its subtree.
   *
   * @param contents the text the range's tokens were cut from
   */
  public static ExtractedNode extractIdt(ExtractionContext ctx, EctNode root, Range range,
    String contents) {
    return root.extract(range.m_tokens, range.m_first, range.m_last,
      new IdtPath().add(new IdtPathPart(0)), contents);
  }
}
