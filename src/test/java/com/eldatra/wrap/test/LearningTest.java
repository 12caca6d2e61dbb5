/*
 * Runs Learning.main on the test wrapper and compares its sorted output lines. A second test runs
 * it in a child JVM with -exitOnNullRule and expects exit code 1 and nothing on standard output.
 */
package com.eldatra.wrap.test;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import com.eldatra.learning.core.common.Out;

/**
*  wrap.test.Learning on the wrapper in src/test/resources/wrapper, with the native learner's stand-in (stubs/StalkerJavaLayer) on java.library.path
*/
public class LearningTest {

  private static final String W = "src/test/resources/wrapper" ;

  @Test
  public void scoresTheLearnedRulesAgainstIdt() throws Exception {
    String[] lines = Out.of(() -> Learning.main(new String[] {"-wrapper", W})).split("\n") ;
    // Sorting makes the comparison independent of the order paths and pages are printed in.
    Arrays.sort(lines) ;
    // /unit has no training case (status 7); the rows come from the list's iteration rule
    String k = "0\t" + W ;
    // Each line holds a status, the wrapper, a path, a page and three counts; the last line
    // reports status 7 for the wrapper as a whole.
    assertArrayEquals(new String[] {
        k + "\t/items[]\tp1.html\t2\t0\t0", k + "\t/items[]\tp2.html\t3\t0\t0",
        k + "\t/price\tp1.html\t1\t0\t0", k + "\t/price\tp2.html\t1\t0\t0",
        k + "\t/title\tp1.html\t1\t0\t0", k + "\t/title\tp2.html\t1\t0\t0",
        k + "\t/unit\tp1.html\t0\t0\t0", k + "\t/unit\tp2.html\t0\t0\t0", "7\t" + W}, lines) ;
  }

  @Test
  public void exitOnNullRuleEndsTheRunWithNothingPrinted() throws Exception {
    // The child JVM gets the same library path and class path, so it loads the same learner; its
    // stderr is discarded.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djava.library.path=" + System.getProperty("java.library.path"),
        "-cp", System.getProperty("java.class.path"), Learning.class.getName(),
        "-wrapper", W, "-exitOnNullRule").redirectError(new File("/dev/null")).start() ;
    // Reads the child's output to the end before waitFor, so a full pipe cannot stall the child.
    String out = new String(p.getInputStream().readAllBytes()) ;
    assertEquals(1, p.waitFor()) ;
    assertEquals("", out) ;
  }

}
