/*
 * Draws a model's token positions as two stacked rows. The upper row fills the model's [min, max]
 * window, scaled against the full position range. The lower row zooms into that window and draws a
 * vertical line for every position, coloring each list of positions in turn. Both rows read the
 * shared m_model field and paint nothing while it is null; setModel stores a model and requests a
 * repaint. main shows a demo with two position lists.
 */
package com.eldatra.learning.core.stdalgo.suffixtree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TokenMap extends JPanel {
    /**
     * Colors are picked by list order and wrap around, so a fifth position list is drawn in blue
     * again.
     */
    private static Color[] m_colors =
      new Color[] { Color.BLUE, Color.RED, Color.GREEN, Color.BLACK };

    private TokenMapModel m_model;

    public TokenMap() {
        super(new GridLayout(2,1));
        add(new Unscaled());
        add(new Scaled());
    }

    public void setModel(TokenMapModel model) {
        m_model = model;
        repaint(getVisibleRect());
    }

    private class Unscaled extends JPanel {

        public void paint(Graphics g) {
            super.paint(g);
            if(m_model == null) return;

              // fill the [min, max] range scaled to the full position range
              int x0 = (int)Math.round((double)m_model.getMin()*getWidth()/m_model.maxPosition());
              int x1 = (int)Math.round((double)m_model.getMax()*getWidth()/m_model.maxPosition());

              // With min 10, max 50, maxPosition 100 and width 600, x0 is 60 and x1 is 300, so a
              // 240-pixel band is filled.
              g.fillRect(x0, 0, x1-x0, getHeight());
        }

    }

    /**
     * Maps a position linearly from [min, max] onto the width less a 20-pixel margin per side;
     * with width 600, min 10 and max 50, position 30 gives 20*560/40+20 = 300. getWidth here is
     * the outer panel's, which the one-column grid gives to each row.
     */
    private int mapToComponent(int pos) {
      int min = m_model.getMin();
      int max = m_model.getMax();
      int scale = getWidth()-40;
      int range = max - min;
      return (int)Math.round((double)(pos-min)*scale/range) + 20;
    }

    private class Scaled extends JPanel {

        public void paint(Graphics g) {
            super.paint(g);
            if(m_model == null) return;

            int colorIndex = 0;
            // Each item the model yields is cast to a List of Integer positions, and each such
            // list gets the next color.
            Iterator it = m_model.iterator();
            while(it.hasNext()) {
              List positions = (List)it.next();
              g.setColor(m_colors[colorIndex]);

              Iterator it2 = positions.iterator();
              while(it2.hasNext()) {
                int pos = ((Integer)it2.next()).intValue();
                int x = mapToComponent(pos);
                g.drawLine(x, 0, x, getHeight()-1);
              }

              colorIndex = (colorIndex+1) % m_colors.length;
            }
        }

    }

    public static void main(String[] args) throws Exception {
        try {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception exc) {
          System.err.println("Error loading L&F: " + exc);
        }

        {
            JFrame frame = new JFrame("SuffixTree");

            // Exit when the frame closes
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });

            TokenMap tm = new TokenMap();
            List l1 = new ArrayList();
            l1.add(new Integer(5));
            l1.add(new Integer(10));
            l1.add(new Integer(20));
            l1.add(new Integer(25));
            List l2 = new ArrayList();
            l2.add(new Integer(15));
            l2.add(new Integer(30));
            l2.add(new Integer(2));
            l2.add(new Integer(1));
            List l3 = new ArrayList();
            l3.add(l1);
            l3.add(l2);
            // The field is set directly rather than through setModel, so no repaint is requested
            // before the frame is first shown.
            tm.m_model = new DefaultTokenMapModel(l3, 100);

            frame.getContentPane().add(tm, BorderLayout.CENTER);
            frame.pack();
            frame.setSize(new Dimension(600, 400));
            frame.setVisible(true);
        }

    }

}
