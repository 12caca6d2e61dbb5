/*
 * Runs the document-vector and template-vector clustering demos on temporary files and checks the
 * order in which clusters merge. Files with the same content merge before the others.
 */
package com.eldatra.learning.cluster.test;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Write;

public class VecTestJobsTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder() ;

  @Test
  public void docVecTestMergesFilesThatShareWordsFirst() throws Exception {
    final String a = Write.file(m_tmp.getRoot(), "a.txt", "x").getPath() ;
    final String b = Write.file(m_tmp.getRoot(), "b.txt", "y").getPath() ;
    // a.txt and c.txt hold the same word "x", while b.txt holds "y".
    final String c = Write.file(m_tmp.getRoot(), "c.txt", "x").getPath() ;
    String out = Out.of(() -> DocVecTest.main(new String[] {a, b, c})) ;
    // Step one has three singletons; step two merges a and c at radius 0, leaving b at separation
    // 1.0; step three puts all three together at radius 1.0.
    assertTrue(out, out.startsWith("Radius: 0.0\nMin separation: 0.0\nCluster: [" + a + "]\nCluster: [" + b + "]\nCluster: [" + c + "]\n\n"
      + "Radius: 0.0\nMin separation: 1.0\nCluster: [" + a + ", " + c + "]\nCluster: [" + b + "]\n\n"
      + "Radius: 1.0\nMin separation: 0.0\nCluster: [" + a + ", " + c + ", " + b + "]\n")) ;
  }

  @Test
  public void templateVecTestMergesAlikeFilesFirst() throws Exception {
    // a.html and b.html share everything but the fruit word, while c.html also differs in the
    // number.
    final String a = Write.file(m_tmp.getRoot(), "a.html", "<h1>Shop</h1><p>Apple</p><b>3</b>").getPath() ;
    final String b = Write.file(m_tmp.getRoot(), "b.html", "<h1>Shop</h1><p>Pear</p><b>3</b>").getPath() ;
    final String c = Write.file(m_tmp.getRoot(), "c.html", "<h1>Shop</h1><p>Plum</p><b>4</b>").getPath() ;
    String out = Out.of(() -> TemplateVecTest.main(new String[] {a, b, c})) ;
    // Ten steps are printed, each starting with "Radius: ".
    assertEquals(out, 10, out.split("Radius: ", -1).length - 1) ;
    // a and b form a cluster while c is still alone.
    assertTrue(out, out.contains("Cluster: [" + a + ", " + b + "]\nCluster: [" + c + "]\n\n")) ;
    assertTrue(out, out.endsWith("Cluster: [" + a + ", " + b + ", " + c + "]\n\n")) ;
  }

}
