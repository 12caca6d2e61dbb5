/*
 * Turns a directory tree into a Hierarchy of folders and agents, and reads one agent's agent.xml
 * into an Agent with its connectors, wrappers, extraction trees and sample documents.
 * refreshHierarchy must run first, because getHierarchy returns null until then. Ids are
 * '/'-joined directory names under the root, whose id is "". makeHierarchicalId builds ids of the
 * same form from file paths, and getAgent turns an id back into a directory. All XML reading is
 * done with direct child elements only.
 */
package com.eldatra.wrap.agent.repository;

import com.eldatra.common.data.hierarchy.HierarchicalId;
import com.eldatra.other.dom.Nodes;
import com.eldatra.wrap.agent.Agent;
import com.eldatra.wrap.agent.Connector;
import com.eldatra.wrap.agent.Ect;
import com.eldatra.wrap.agent.NonLeafNode;
import com.eldatra.wrap.agent.SampleDocument;
import com.eldatra.wrap.agent.Wrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The repository of a local directory. Every directory below it is a folder, except one holding
 * agent.xml, which is an agent and is not descended into. An agent's wrappers live in its
 * Wrappers/&lt;folderId&gt;/ folders, their sample pages in samples/ there.
 */
public class AgentRepositoryLocal implements AgentRepository {
  private static final String AGENT_FILE = "agent.xml";

  private File m_directory;

  private Hierarchy m_hierarchy;

  public AgentRepositoryLocal(String directory) {
    m_directory = new File(directory);
  }

  public void refreshHierarchy() throws IOException {
    m_hierarchy = new Hierarchy(makeNode(m_directory.getCanonicalFile(), ""));
  }

  /**
   * Children are ordered by directory name.
   */
  private static Node makeNode(File dir, String id) {
    // Because it returns here, an agent directory's subdirectories, its Wrappers/ among them,
    // never appear in the hierarchy.
    if (new File(dir, AGENT_FILE).exists()) {
      return new LeafNode(HierarchicalId.newInstance(id));
    }
    Node node = new Node(HierarchicalId.newInstance(id));
    // listFiles gives null when the directory cannot be listed; the folder is then kept with no
    // children.
    File[] files = dir.listFiles();
    if (files != null) {
      // File compares by path name, so siblings come out in name order.
      Arrays.sort(files);
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          // Ids build up from the root's "": a child "a" gets "/a", and its child "b" gets "/a/b".
          node.addChildNode(makeNode(files[i], id + "/" + files[i].getName()));
        }
      }
    }
    return node;
  }

  public Hierarchy getHierarchy() {
    return m_hierarchy;
  }

  /**
   * The id of a directory of the repository given by its path; both paths are made canonical
   * first.
   */
  public HierarchicalId makeHierarchicalId(String absolutePath) throws IOException {
    // The path must lie at or below the repository directory. For a repository at /repo,
    // "/repo/a/b" gives "/a/b", the same id makeNode gave that directory; the repository itself
    // gives "".
    String path = new File(absolutePath).getCanonicalPath();
    return HierarchicalId.newInstance(path.substring(m_directory.getCanonicalPath().length())
        .replace(File.separatorChar, '/'));
  }

  /**
   * Reads the agent.xml of the agent's directory.
   */
  public Agent getAgent(HierarchicalId id) {
    File dir = new File(m_directory, id.toString());
    Element e = Nodes.parse(new File(dir, AGENT_FILE)).getDocumentElement();
    Agent agent = new Agent(e.getAttribute("id"), e.getAttribute("name"));
    Iterator it = children(e, "Connector").iterator();
    while (it.hasNext()) {
      agent.getEntryConnectors().add(
          new Connector(((Element) it.next()).getAttribute("url")));
    }
    it = children(e, "Wrapper").iterator();
    while (it.hasNext()) {
      Element w = (Element) it.next();
      Wrapper wrapper = readWrapper(w, dir);
      agent.getWrappersIncludeDisabled().add(wrapper);
      // A missing DOM attribute reads as "", so a wrapper is enabled unless disabled is exactly
      // "true". Every wrapper is already in the include-disabled list by this point.
      if (!w.getAttribute("disabled").equals("true")) {
        agent.getWrappers().add(wrapper);
      }
    }
    return agent;
  }

  private static Wrapper readWrapper(Element e, File agentDir) {
    String folderId = e.getAttribute("folderId");
    // All Ect elements of a wrapper add their nodes under this one root of type 6, so several of
    // them merge into a single tree.
    NonLeafNode root = new NonLeafNode(6, "", "root", null, null, null, null, false);
    Iterator it = children(e, "Ect").iterator();
    while (it.hasNext()) {
      addNodes(root, (Element) it.next());
    }
    File samples = new File(agentDir, "Wrappers/" + folderId + "/samples");
    List sampleDocuments = new ArrayList();
    it = children(e, "SampleDocument").iterator();
    while (it.hasNext()) {
      Element s = (Element) it.next();
      // It stays null when there is no LearnValue element, which is how SampleDocument marks a
      // page with no markup.
      List learnValues = null;
      Iterator it2 = children(s, "LearnValue").iterator();
      while (it2.hasNext()) {
        Element v = (Element) it2.next();
        if (learnValues == null) {
          learnValues = new ArrayList();
        }
        learnValues.add(new SampleDocument.LearnValue(v.getAttribute("id"),
            intAttribute(v, "flags"), intAttribute(v, "startToken"),
            intAttribute(v, "endToken"), intAttribute(v, "startCharacter"),
            intAttribute(v, "endCharacter")));
      }
      // Only the file is named here; the page is loaded later, by getDocument.
      sampleDocuments.add(new SampleDocument(
          new File(samples, s.getAttribute("fileName")), learnValues));
    }
    return new Wrapper(e.getAttribute("id"), folderId,
        e.getAttribute("tokenizerId"), new Ect(root), sampleDocuments);
  }

  /**
   * Adds the Node elements below e to parent: type 2 as leaves, other types with their subtrees.
   */
  private static void addNodes(NonLeafNode parent, Element e) {
    Iterator it = children(e, "Node").iterator();
    while (it.hasNext()) {
      Element n = (Element) it.next();
      // A missing or non-numeric type throws NumberFormatException, since a missing attribute
      // reads as "".
      int type = Integer.parseInt(n.getAttribute("type"));
      if (type == 2) {
        // The package is spelled out because this package has its own LeafNode. Rules and default
        // values stay null and optional stays false, so the tree built here has the structure
        // only.
        parent.addChildNode(new com.eldatra.wrap.agent.LeafNode(type,
            n.getAttribute("id"), n.getAttribute("name"), null, null, null, false));
      }
      else {
        // Every type other than 2 becomes a non-leaf, and its subtree is read before it is
        // attached.
        NonLeafNode node = new NonLeafNode(type, n.getAttribute("id"),
            n.getAttribute("name"), null, null, null, null, false);
        addNodes(node, n);
        parent.addChildNode(node);
      }
    }
  }

  /**
   * The child elements of e with this name, in document order.
   */
  private static List children(Element e, String name) {
    List l = new ArrayList();
    // Only direct children are checked; text, comments and deeper elements are skipped.
    for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && c.getNodeName().equals(name)) {
        l.add(c);
      }
    }
    return l;
  }

  /**
   * A missing attribute reads as 0.
   */
  private static int intAttribute(Element e, String name) {
    String s = e.getAttribute(name);
    // A non-numeric value throws NumberFormatException.
    return s.length() == 0 ? 0 : Integer.parseInt(s);
  }
}
