/*
 * Runs the stat Test main on a one-page markup and checks its two Counts tables and the closing
 * frequency-ratio line.
 */
package com.eldatra.learning.stalker.stat;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldatra.learning.core.common.Out;
import com.eldatra.learning.core.common.Write;

public class StatTestJobTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder() ;

  @Test
  public void countsMarkedUpTokensAgainstWholePages() throws Exception {
    // The page "<b>10</b>USD" is written to samples/, and its parent folder becomes the
    // sampleDirectory.
    File samples = Write.file(tmp.getRoot(), "samples/p1.html", "<b>10</b>USD").getParentFile() ;
    // userBegin 3 and userEnd 4 mark "10", the characters after "<b>".
    File markup = Write.file(tmp.getRoot(), "markup.xml", "<Fetch:WrapperMarkup xmlns:Fetch=\"http://www.wrapper.example\" sampleDirectory=\""
        + samples + "\"><Fetch:SamplePage name=\"p1.html\"><Fetch:Markup id=\"/price\" userBegin=\"3\" userEnd=\"4\"/>"
        + "</Fetch:SamplePage></Fetch:WrapperMarkup>") ;
    String out = Out.of(() -> com.eldatra.learning.stalker.stat.Test.main(new String[] {markup.getPath()})) ;
    String[] parts = out.split("Counts:\n") ;
    assertEquals(out, 3, parts.length) ;
    // In the first table, the marked token "10" occurs once and is marked once, giving a ratio of
    // 1.
    assertEquals("10                    1       1            1.000000\n\n", parts[1]) ;
    // Exactly four rows of the second table end with that tail; 0.25 is 1 out of 4.
    assertEquals(out, 4, parts[2].split("  1       1            0.250000\n").length - 1) ;
    // 4.0 is the ratio of the marked share, 1.0, to the page share, 0.25.
    assertTrue(out, out.endsWith("\nfreq ratio\n10                                   4.0\n")) ;
  }

}
