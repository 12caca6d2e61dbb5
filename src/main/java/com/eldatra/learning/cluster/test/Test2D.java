/*
 * Swing panel where each mouse press adds a point and the Cluster button advances clustering. The
 * first button press only builds a NearestNeighbor of single-point clusters from the current
 * points, and each later press calls clusterMore on it. A new point discards the clusterer, so the
 * next press starts over from singletons. paintComponent draws every point as a dot and circles
 * each cluster around its center, using the cluster radius plus a 5-pixel margin.
 */
package com.eldatra.learning.cluster.test;

import com.eldatra.learning.cluster.Cluster;
import com.eldatra.learning.cluster.NearestNeighbor;
import com.eldatra.learning.cluster.impl.Point2D;
import com.eldatra.learning.core.common.TypedProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Test2D extends JPanel {

    /**
     * Records each pressed point in m_points, then repaints.
     */
    public class MyMouseListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            Point p = e.getPoint();
            m_points.add(p);
            System.out.println(p);

            // Repaints only a 10 by 10 box around the click, which covers the 8 by 8 dot drawn
            // there.
            repaint(50L, p.x - 5, p.y - 5, 10, 10);

            // Clusters built from the old point set no longer match, so the clusterer is dropped
            // and the whole panel repaints without circles.
            if (m_nn != null) {
                m_nn = null;
                Test2D.this.repaint();
            }
        }

    }

    private Image m_mapImage;
    private List m_points;
    private NearestNeighbor m_nn;

    public Test2D() {
        addMouseListener(new MyMouseListener());
        m_points = new ArrayList();
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2D = (Graphics2D) g;
        // Clears only the clip area, which is the small box after a click or the whole panel after
        // a full repaint.
        Rectangle r = g2D.getClipBounds();
        g2D.clearRect(r.x, r.y, r.width, r.height);
        for (Iterator it = m_points.iterator(); it.hasNext();) {
            Point point = (Point) it.next();
            g2D.fillOval(point.x - 4, point.y - 4, 8, 8);
        }
        if (m_nn != null) {
            List clusters = m_nn.getClusters();
            for (Iterator it = clusters.iterator(); it.hasNext();) {
                Cluster cluster = (Cluster) it.next();
                // The cast holds because Point2D.add and divide return Point2D, including
                // divide(1) for a one-point cluster.
                Point2D center = (Point2D) cluster.getCenter();
                // The 5-pixel margin keeps the circle outside the dots, which reach 4 pixels from
                // each point.
                double radius = cluster.getRadius() + 5.0;
                // Bounding box of the circle. Center (100, 100) with radius 15 gives a box from
                // (85, 85) of 30 by 30. The int cast applies before doubling, so radius 15.7 also
                // gives 30.
                g2D.drawOval((int) (center.getX() - radius), (int) (center.getY() - radius), (int) radius * 2, (int) radius * 2);
            }
        }
    }

    /**
     * The first press builds the clusterer without merging; later presses merge.
     */
    public void clusterMore() {
        if (m_nn == null) {
            List l = new ArrayList(m_points.size());
            for (Iterator it = m_points.iterator(); it.hasNext();) {
                Point p = (Point) it.next();
                l.add(new Point2D(p.x, p.y));
            }
            // Integer mouse coordinates become double Point2D coordinates. The factor is read from
            // the system property "factor", with 2.0 when it is absent.
            m_nn = new NearestNeighbor(l, TypedProperties.getSystemProperties().getPropertyAsDouble("factor", 2.0));
        } else {
            m_nn.clusterMore();
        }
        System.out.println(m_nn);
        Test2D.this.repaint();
    }

    /**
     * Builds a window with the panel in the center and the Cluster button below it. A
     * look-and-feel failure is only logged.
     */
    public static void main(String args[]) throws Exception {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            System.err.println("Error loading L&F: " + exc);
        }

        final Test2D panel = new Test2D();
        JFrame frame = new JFrame("Nearest Neighbor");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole JVM.
                System.exit(0);
            }
        });
        frame.getContentPane().add(panel, BorderLayout.CENTER);

        JButton clusterButton = new JButton("Cluster");
        frame.getContentPane().add(clusterButton, BorderLayout.SOUTH);
        clusterButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                panel.clusterMore();
            }

        });
        
        frame.pack();
        // Setting the size after pack replaces the packed size with 800 by 600.
        frame.setSize(new Dimension(800, 600));
        frame.setVisible(true);
    }

}
