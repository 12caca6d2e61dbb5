/*
 * Runs the clustering demos and checks the merge steps they print. NearestNeighborTest runs as a
 * plain main. Test2D is driven by calling its mouse listener directly with synthetic presses and
 * then clustering twice.
 */
package com.eldatra.learning.cluster;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.Test;

import com.eldatra.learning.cluster.test.NearestNeighborTest;
import com.eldatra.learning.cluster.test.Test2D;
import com.eldatra.learning.core.common.Out;

public class ClusterTest {

  @Test
  public void nearestNeighborTestMergesClustersStepByStep() throws Exception {
    String out = Out.of(() -> NearestNeighborTest.main(new String[0])) ;
    // The first step prints radius sqrt(2) and the singleton cluster [2.0].
    assertTrue(out, out.startsWith("Radius: 1.414213562373095\nMin separation: 2.0\nCluster: [2.0]\n")) ;
    // A later step has radius sqrt(8) = 2.828..., with the pairs {2, 4} and {12, 14} as clusters.
    assertTrue(out, out.contains("Radius: 2.82842712474619\nMin separation: 8.0\nCluster: [2.0, 4.0]\nCluster: [12.0, 14.0]\n")) ;
    assertTrue(out, out.contains("Cluster: [2.0, 4.0, 12.0, 14.0]")) ;
    assertTrue(out, out.contains("Radius: 1448.1546878700492")) ;
  }

  @Test
  public void test2DClustersTheClickedPoints() throws Exception {
    final Test2D panel = new Test2D() ;
    String out = Out.of(() -> {
      click(panel, 10, 10) ;
      click(panel, 14, 10) ;
      click(panel, 200, 200) ;
      panel.clusterMore() ;
      panel.clusterMore() ;
    }) ;
    assertTrue(out, out.startsWith("java.awt.Point[x=10,y=10]\n")) ;
    // Members may print in either order, so both orders are accepted.
    assertTrue(out, out.contains("Cluster: [(10.0, 10.0), (14.0, 10.0)]") || out.contains("Cluster: [(14.0, 10.0), (10.0, 10.0)]")) ;
  }

  private static void click(Test2D panel, int x, int y) {
    // A new listener is made per click; its event source is a fresh JPanel, and the button press
    // is at (x, y).
    panel.new MyMouseListener().mousePressed(new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 1, false)) ;
  }

}
