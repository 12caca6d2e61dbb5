/*
 * Collects character-span markup for each sample page, keyed by page id and then by IdtPath in an
 * IdtPathTree of ItemMarkup records. Markup arrives through the add methods or from XML via
 * fromXmlNode, and toXmlNode writes the same names back. getPathInfo scans all page trees to
 * classify a DdtPath as list, group or leaf. getStalkerMarkup reads each sample, turns character
 * offsets into token indexes and fills an EctMarkup tree, which main uses to learn a rule per
 * EctPath.
 */
package com.eldatra.wrap.markup;

import com.eldatra.learning.stalker.ect.EctPath;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.learning.stalker.markup.Markup;
import com.eldatra.learning.stalker.markup.MarkupTreeNode;
import com.eldatra.learning.stalker.markup.PageMarkup;
import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.ddt.DdtPath;
import com.eldatra.wrap.ddt.DdtPathPart;
import com.eldatra.wrap.idt.IdtPath;
import com.eldatra.wrap.idt.IdtPathPart;
import com.eldatra.wrap.idt.IdtPathTree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WrapperMarkup {
  /**
   * Element and attribute names shared by the XML writer and reader; both refer to entries by
   * index, so reordering them breaks both directions.
   */
  private static final String WRAPPERMARKUP[] = new String[] {
      "Fetch:WrapperMarkup", "Fetch:SamplePage", "name", "Fetch:Markup", "id",
      "userBegin", "userEnd", "computedBegin", "computedEnd",
      "sampleDirectory", "Fetch", "http://www.wrapper.example",
      "computedParentBegin", "computedParentEnd" };

  private static final String SAMPLES_DIR = "samples";

  /**
   * Kept as given or read, but getSampleDirectory ignores it once a wrapper directory is set.
   */
  private String m_sampleDirectory;

  private File m_wrapperDirectory;

  /**
   * Maps page id strings to IdtPathTree; getPageTree creates trees lazily, so a page appears here
   * as soon as any markup is added for it.
   */
  private HashMap m_pages = new HashMap();

  public WrapperMarkup(String sampleDirectory) {
    m_sampleDirectory = sampleDirectory;
  }

  public void addUserMarkup(String page, String path, int begin, int end,
      String text) {
    // Both add methods fetch or create the same ItemMarkup for a page and path, so user and
    // computed spans for one path share a record, and a later call overwrites earlier values of
    // the same kind.
    getMarkup(page, path).setUser(begin, end, text);
  }

  public void addComputedMarkup(String page, String path, int begin, int end,
      int parentBegin, int parentEnd) {
    getMarkup(page, path).setComputed(begin, end, parentBegin, parentEnd);
  }

  /**
   * Parses the path string and returns the tree's entry for it, inserting a fresh ItemMarkup when
   * none exists.
   */
  private ItemMarkup getMarkup(String page, String pathString) {
    IdtPathTree tree = getPageTree(page);

    IdtPath path = new IdtPath(pathString);

    ItemMarkup markup = (ItemMarkup) tree.get(path);

    if (markup == null) {
      markup = new ItemMarkup();

      tree.put(path, markup);
    }

    return markup;
  }

  public Node toXmlNode(Document doc) {
    Element root = doc.createElement(WRAPPERMARKUP[0]);

    root.setAttribute(WRAPPERMARKUP[9], m_sampleDirectory);

    root.setAttribute("xmlns:" + WRAPPERMARKUP[10], WRAPPERMARKUP[11]);

    Iterator it = m_pages.entrySet().iterator();

    while (it.hasNext()) {
      Entry entry = (Entry) it.next();

      Element element = doc.createElement(WRAPPERMARKUP[1]);

      element.setAttribute(WRAPPERMARKUP[2], (String) entry.getKey());

      IdtPathTree tree = (IdtPathTree) entry.getValue();

      idtPathTreeToXml(doc, tree, tree.getSubPaths(null), element);

      root.appendChild(element);
    }

    return root;
  }

  /**
   * Depth-first walk: each path with a markup becomes a markup element under the one page element,
   * then its subpaths are visited, even when the path itself has no markup. Nesting survives only
   * in the id attribute, and the item text is never written.
   */
  private void idtPathTreeToXml(Document doc, IdtPathTree tree, List paths,
      Node parent) {
    Iterator it = paths.iterator();

    while (it.hasNext()) {
      IdtPath p = (IdtPath) it.next();

      ItemMarkup markup = (ItemMarkup) tree.get(p);

      if (markup != null) {
        Element element = doc.createElement(WRAPPERMARKUP[3]);

        element.setAttribute(WRAPPERMARKUP[4], p.toString());

        if (markup.isUserMarkup()) {
          element.setAttribute(WRAPPERMARKUP[5], Integer.toString(markup
              .getUserBegin()));

          element.setAttribute(WRAPPERMARKUP[6], Integer.toString(markup
              .getUserEnd()));
        }

        if (markup.isComputedMarkup()) {
          element.setAttribute(WRAPPERMARKUP[7], Integer.toString(markup
              .getComputedBegin()));

          element.setAttribute(WRAPPERMARKUP[8], Integer.toString(markup
              .getComputedEnd()));

          // Parent spans are written only together with the computed span, and the reader expects
          // all four computed attributes once computedBegin is present.
          element.setAttribute(WRAPPERMARKUP[12], Integer.toString(markup
              .getComputedParentBegin()));

          element.setAttribute(WRAPPERMARKUP[13], Integer.toString(markup
              .getComputedParentEnd()));
        }

        parent.appendChild(element);
      }

      idtPathTreeToXml(doc, tree, tree.getSubPaths(p), parent);
    }
  }

  private IdtPathTree getPageTree(String page) {
    IdtPathTree tree = (IdtPathTree) m_pages.get(page);

    if (tree == null) {
      tree = new IdtPathTree();

      m_pages.put(page, tree);
    }

    return tree;
  }

  /**
   * Returns null unless the node is the root element by name; children that are not page elements
   * are ignored by processPageMarkupXml, so whitespace text between elements is harmless.
   */
  public static WrapperMarkup fromXmlNode(Node n) {
    if (n.getNodeType() == Node.ELEMENT_NODE
        && n.getNodeName().equals(WRAPPERMARKUP[0])) {
      String sampleDir = ((Element) n).getAttribute(WRAPPERMARKUP[9]);

      WrapperMarkup wm = new WrapperMarkup(sampleDir);

      for (Node child = n.getFirstChild(); child != null; child = child
          .getNextSibling()) {
        processPageMarkupXml(wm, child);
      }

      return wm;
    }

    return null;
  }

  private static void processPageMarkupXml(WrapperMarkup wm, Node n) {
    if (n.getNodeType() == Node.ELEMENT_NODE
        && n.getNodeName().equals(WRAPPERMARKUP[1])) {
      String pageId = ((Element) n).getAttribute(WRAPPERMARKUP[2]);

      for (Node child = n.getFirstChild(); child != null; child = child
          .getNextSibling()) {
        processMarkupXml(wm, pageId, child);
      }
    }
  }

  private static void processMarkupXml(WrapperMarkup wm, String pageId, Node n) {
    if (n.getNodeType() == Node.ELEMENT_NODE
        && n.getNodeName().equals(WRAPPERMARKUP[3])) {
      // DOM getAttribute yields an empty string for a missing attribute, which is why emptiness
      // marks an absent span here.
      String id = ((Element) n).getAttribute(WRAPPERMARKUP[4]);

      String userBegin = ((Element) n).getAttribute(WRAPPERMARKUP[5]);

      if (userBegin.length() > 0) {
        String userEnd = ((Element) n).getAttribute(WRAPPERMARKUP[6]);

        // Text is null because toXmlNode never writes it; a userBegin without a userEnd makes
        // parseInt throw NumberFormatException.
        wm.addUserMarkup(pageId, id, Integer.parseInt(userBegin), Integer
            .parseInt(userEnd), null);
      }

      String computedBegin = ((Element) n).getAttribute(WRAPPERMARKUP[7]);

      if (computedBegin.length() > 0) {
        String computedEnd = ((Element) n).getAttribute(WRAPPERMARKUP[8]);

        String computedParentBegin = ((Element) n)
            .getAttribute(WRAPPERMARKUP[12]);

        String computedParentEnd = ((Element) n).getAttribute(
            WRAPPERMARKUP[13]);

        // All four computed values must parse; one missing parent attribute aborts the whole load
        // with NumberFormatException.
        wm.addComputedMarkup(pageId, id, Integer.parseInt(computedBegin),
            Integer.parseInt(computedEnd), Integer
                .parseInt(computedParentBegin), Integer
                .parseInt(computedParentEnd));
      }
    }
  }

  /**
   * Maps every entry path of every page to its DdtPath; the TreeSet drops duplicates across pages
   * and instances and keeps them in natural order.
   */
  public Set getDdtPaths() {
    TreeSet set = new TreeSet();

    Iterator it = m_pages.entrySet().iterator();

    while (it.hasNext()) {
      Entry entry = (Entry) it.next();

      IdtPathTree tree = (IdtPathTree) entry.getValue();

      List l = tree.getEntryPaths();

      Iterator it2 = l.iterator();

      while (it2.hasNext()) {
        IdtPath p = (IdtPath) it2.next();

        set.add(p.getDdtPath());
      }
    }

    return set;
  }

  /**
   * Bit flags that getPathInfo combines with OR, giving the union over all pages and all matching
   * instance paths.
   */
  private static final int NOINFO = 0x0;

  private static final int HAS_MARKUP = 0x1;

  private static final int HAS_SUBPATHS = 0x2;

  private static final int HAS_INDEXED_SUBPATH = 0x4;

  private static final int HAS_NAMED_SUBPATH = 0x8;

  /**
   * Each IdtPath matching the DdtPath sets HAS_MARKUP, and each of its subpaths sets HAS_SUBPATHS
   * plus HAS_INDEXED_SUBPATH when it ends with a part matching DdtPathPart(3), else
   * HAS_NAMED_SUBPATH. Example: an indexed subpath on one page and a named one on another yield
   * 0x1|0x2|0x4|0x8 = 0xF.
   */
  private int getPathInfo(DdtPath path) {
    int status = NOINFO;

    DdtPathPart indexPart = new DdtPathPart(3);

    Iterator it = m_pages.entrySet().iterator();

    while (it.hasNext()) {
      Entry entry = (Entry) it.next();

      IdtPathTree tree = (IdtPathTree) entry.getValue();

      List l = tree.getMatchingPaths(path);

      Iterator it2 = l.iterator();

      while (it2.hasNext()) {
        IdtPath idtPath = (IdtPath) it2.next();

        status |= HAS_MARKUP;

        List subPaths = tree.getSubPaths(idtPath);

        Iterator it3 = subPaths.iterator();

        while (it3.hasNext()) {
          status |= HAS_SUBPATHS;

          IdtPath subPath = (IdtPath) it3.next();

          if (subPath.endMatchesWith(indexPart)) {
            status |= HAS_INDEXED_SUBPATH;
          }
          else {
            status |= HAS_NAMED_SUBPATH;
          }
        }
      }
    }

    return status;
  }

  /**
   * True when any page has an indexed subpath under the path; mixed indexed and named subpaths
   * anywhere throw Error instead of picking one.
   */
  public boolean isListPath(DdtPath path) {
    int status = getPathInfo(path);

    if ((status & HAS_INDEXED_SUBPATH) != 0 && (status & HAS_NAMED_SUBPATH) != 0) {
      throw new Error("Inconsistent markup for: " + path);
    }

    return ((status & HAS_INDEXED_SUBPATH) != 0);
  }

  /**
   * Mirror of isListPath for named subpaths, with the same Error on mixed markup.
   */
  public boolean isGroupPath(DdtPath path) {
    int status = getPathInfo(path);

    if ((status & HAS_INDEXED_SUBPATH) != 0 && (status & HAS_NAMED_SUBPATH) != 0) {
      throw new Error("Inconsistent markup for: " + path);
    }

    return ((status & HAS_NAMED_SUBPATH) != 0);
  }

  /**
   * A leaf needs at least one matching markup and no subpaths on any page; a path with no markup
   * at all (status 0) is not a leaf.
   */
  public boolean isLeafPath(DdtPath path) {
    int status = getPathInfo(path);

    return ((status & HAS_SUBPATHS) == 0 && (status & HAS_MARKUP) != 0);
  }

  public boolean isRowPath(DdtPath path) {
    DdtPathPart indexPart = new DdtPathPart(3);

    return path.endsWith(indexPart);
  }

  public String getSampleDirectory() {
    // A set wrapper directory takes precedence: its samples subdirectory is returned as an
    // absolute path.
    if (m_wrapperDirectory != null) {
      return new File(m_wrapperDirectory, SAMPLES_DIR).getAbsolutePath();
    }

    return m_sampleDirectory;
  }

  public Set pageIdSet() {
    return m_pages.keySet();
  }

  public void setWrapperDirectory(File wrapperDir) {
    m_wrapperDirectory = wrapperDir;
  }

  public String getSamplePath(String pageId) {
    File sampleDirFile = new File(getSampleDirectory());

    return new File(sampleDirFile, pageId).getPath();
  }

  /**
   * Returns the ItemMarkup of each instance path on the page matching the DdtPath, in
   * getMatchingPaths order; an unknown page yields the shared immutable empty list.
   */
  public List getItemMarkups(String pageId, DdtPath path) {
    IdtPathTree tree = (IdtPathTree) m_pages.get(pageId);

    if (tree == null) {
      return Collections.EMPTY_LIST;
    }

    List l = tree.getMatchingPaths(path);

    ArrayList markups = new ArrayList();

    Iterator it = l.iterator();

    while (it.hasNext()) {
      IdtPath idtPath = (IdtPath) it.next();

      markups.add(tree.get(idtPath));
    }

    return markups;
  }

  public EctMarkup getStalkerMarkup() {
    TokenizationContext tokenizationContext = TokenizationContext
        .newInstance("Stalker", "Stalker");

    return getStalkerMarkup(tokenizationContext);
  }

  public EctMarkup getStalkerMarkup(
      TokenizationContext tokenizationContext) {
    EctMarkup wm = new EctMarkup();

    Iterator it = m_pages.entrySet().iterator();

    while (it.hasNext()) {
      Entry entry = (Entry) it.next();

      try {
        // When reading the sample at getSamplePath throws IOException, the whole page and its tree
        // are left out of the result.
        PageMarkup pm = wm.getPageMarkup(tokenizationContext, getSamplePath((String) entry
            .getKey()));

        IdtPathTree tree = (IdtPathTree) entry.getValue();

        getStalkerMarkupFromTree(tree, tree.getSubPaths(null), pm);
      } catch (IOException iox) {
        // pages whose sample cannot be read are skipped
      }
    }

    return wm;
  }

  /**
   * Same depth-first walk as idtPathTreeToXml, but each markup goes onto the MarkupTreeNode its
   * path reaches. Begin offsets become token indexes including left space, end offsets including
   * right space.
   */
  private void getStalkerMarkupFromTree(IdtPathTree tree, List paths,
      PageMarkup pm) {
    Iterator it = paths.iterator();

    while (it.hasNext()) {
      IdtPath p = (IdtPath) it.next();

      ItemMarkup markup = (ItemMarkup) tree.get(p);

      if (markup != null) {
        MarkupTreeNode node = getStalkerMarkupNode(pm, p);

        // Negative user offsets are skipped, while computed offsets are converted unchecked.
        if (markup.isUserMarkup() && markup.getUserBegin() >= 0
            && markup.getUserEnd() >= 0) {
          int firstTkn = pm.tokenIndexIncludeLeftSpace(markup.getUserBegin());

          int lastTkn = pm.tokenIndexIncludeRightSpace(markup.getUserEnd());

          node.setUserMarkup(new Markup(firstTkn, lastTkn, null));
        }

        if (markup.isComputedMarkup()) {
          int firstTkn = pm
              .tokenIndexIncludeLeftSpace(markup.getComputedBegin());

          int lastTkn = pm.tokenIndexIncludeRightSpace(markup.getComputedEnd());

          Markup cm = new Markup(firstTkn, lastTkn, null);

          firstTkn = pm
              .tokenIndexIncludeLeftSpace(markup.getComputedParentBegin());

          lastTkn = pm.tokenIndexIncludeRightSpace(markup
              .getComputedParentEnd());

          // cm must reach the node before it is rebuilt from the parent offsets, which go to the
          // node's parent instead.
          node.setComputedMarkup(cm);

          cm = new Markup(firstTkn, lastTkn, null);

          node.getParent().setComputedMarkup(cm);
        }
      }

      getStalkerMarkupFromTree(tree, tree.getSubPaths(p), pm);
    }
  }

  /**
   * Drops the first path part, which must have type 0, then follows each remaining part from the
   * page: type 3 selects an indexed child, type 4 a named child, any other type throws. A path
   * with only its first part yields null.
   */
  private MarkupTreeNode getStalkerMarkupNode(PageMarkup pm, IdtPath p) {
    IdtPathPart head = p.getHead();

    if (head.getType() != 0) {
      throw new RuntimeException("Unexpected path: " + p);
    }

    p = p.getTail();

    if (p.isEmpty()) {
      return null;
    }

    head = p.getHead();

    MarkupTreeNode currentNode;

    switch (head.getType()) {
      case 3:

        // Indexes above zero shift down by one while zero is kept, so path index 1 and 0 both
        // select child 0, and index 3 selects child 2.
        if (head.getIndex() > 0) {
          currentNode = pm.getIndexedMarkup(head.getIndex() - 1);
        }
        else {
          currentNode = pm.getIndexedMarkup(head.getIndex());
        }

        break;

      case 4:
        currentNode = pm.getNamedMarkup(head.getName());

        break;

      default:
        throw new RuntimeException("Unexpected path part: " + head);
    }

    while (true) {
      p = p.getTail();

      if (p.isEmpty()) {
        break;
      }

      head = p.getHead();

      switch (head.getType()) {
        case 3:

          if (head.getIndex() > 0) {
            currentNode = currentNode.getIndexedMarkup(head.getIndex() - 1);
          }
          else {
            currentNode = currentNode.getIndexedMarkup(head.getIndex());
          }

          break;

        case 4:
          currentNode = currentNode.getNamedMarkup(head.getName());

          break;

        default:
          throw new RuntimeException("Unexpected path part: " + head);
      }
    }

    return currentNode;
  }

  /**
   * Loads markup from the XML file named by the first argument, prints the resulting EctMarkup,
   * then each EctPath with its learned rule, stopping at the first null rule.
   */
  public static void main(String args[]) throws Exception {
    Document doc = Nodes.parse(new File(args[0]));

    WrapperMarkup testMarkup = fromXmlNode(doc.getDocumentElement());

    TokenizationContext tokenizationContext = TokenizationContext
        .newInstance("Stalker", "Stalker");

    EctMarkup swm = testMarkup.getStalkerMarkup(tokenizationContext);

    System.out.println(swm);

    Iterator it = swm.getEctPaths().iterator();

    while (it.hasNext()) {
      EctPath p = (EctPath) it.next();

      System.out.println(p);

      String rule = swm.learnRule(p);

      if (rule == null) {
        break;
      }

      System.out.println(rule);
    }
  }

}
