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
  public void docVecTestMergesSimilarFilesLate() throws Exception {
    final String a = Write.file(m_tmp.getRoot(), "a.txt", "x").getPath() ;
    final String b = Write.file(m_tmp.getRoot(), "b.txt", "x").getPath() ;
    String out = Out.of(() -> DocVecTest.main(new String[] {a, b})) ;
    assertTrue(out, out.startsWith("Radius: 0.9950371902099893\nMin separation: 1.0\nCluster: [" + a + "]\nCluster: [" + b + "]\n\n"
      + "Radius: 1.0049875621120892\nMin separation: 0.0\nCluster: [" + a + ", " + b + "]\n")) ;
  }

  @Test
  public void templateVecTestFailsAtTheFirstMerge() throws Exception {
    final String a = Write.file(m_tmp.getRoot(), "a.txt", "x").getPath() ;
    final String b = Write.file(m_tmp.getRoot(), "b.txt", "y").getPath() ;
    String out = Out.of(() -> TemplateVecTest.main(new String[] {a})) ;
    assertEquals(10, out.split("Radius: 0.0\nMin separation: 0.0\nCluster: \\[" + a + "\\]\n", -1).length - 1) ;
    try {
      Out.of(() -> TemplateVecTest.main(new String[] {a, b})) ;
      fail() ;
    } catch (UnsupportedOperationException e) {
    }
  }

}
