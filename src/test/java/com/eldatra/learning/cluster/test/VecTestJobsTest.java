package com.eldatra.learning.cluster.test;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.core.common.Out;

public class VecTestJobsTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder() ;

  @Test
  public void docVecTestMergesSimilarFilesLate() throws Exception {
    final String a = file("a.txt", "x"), b = file("b.txt", "x") ;
    String out = Out.of(() -> DocVecTest.main(new String[] {a, b})) ;
    assertTrue(out, out.startsWith("Radius: 0.9950371902099893\nMin separation: 1.0\nCluster: [" + a + "]\nCluster: [" + b + "]\n\n"
      + "Radius: 1.0049875621120892\nMin separation: 0.0\nCluster: [" + a + ", " + b + "]\n")) ;
  }

  @Test
  public void templateVecTestFailsAtTheFirstMerge() throws Exception {
    final String a = file("a.txt", "x"), b = file("b.txt", "y") ;
    String out = Out.of(() -> TemplateVecTest.main(new String[] {a})) ;
    assertEquals(10, out.split("Radius: 0.0\nMin separation: 0.0\nCluster: \\[" + a + "\\]\n", -1).length - 1) ;
    try {
      Out.of(() -> TemplateVecTest.main(new String[] {a, b})) ;
      fail() ;
    } catch (UnsupportedOperationException e) {
    }
  }

  private String file(String name, String text) throws Exception {
    File f = new File(m_tmp.getRoot(), name) ;
    Files.write(f.toPath(), text.getBytes()) ;
    return f.getPath() ;
  }

}
