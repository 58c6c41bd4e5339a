/*
 * A Swing panel base for icons that are drawn as a function of elapsed time. start() creates, on
 * the event dispatch thread, a 30 ms Swing timer whose ticks call repaint(). stop() sets a flag
 * that the next tick reads before stopping that timer. Each paint turns on antialiasing and passes
 * the seconds since construction to the subclass's drawAnimatedIcon.
 */
package com.dorviza.webcenter.hotfixui.ui.animatedicons;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class AnimatedIcon extends JPanel{

  private float totalDuration;

  /**
   * Elapsed time is measured from construction, not from start(), so any delay before start() is
   * already counted when the first frame is drawn.
   */
  private final long creationTime = System.currentTimeMillis();

  private Timer timer;

  private boolean destroyed = false;

  private boolean initialized = false;



  public AnimatedIcon(float totalDuration) {
    this.totalDuration = totalDuration;
  }

  public void start() {
    // The guard makes repeated start() calls create only one timer.
    if (! initialized){
      initialized = true;
      scheduleRepaint();
    }
  }


  public void stop() {
    destroyed = true;
  }


  private void scheduleRepaint(){
    // create the timer on the event dispatch thread
    SwingUtilities.invokeLater(() -> {

      // The stop check runs at the start of each tick, so one tick can still fire after stop()
      // before the timer halts.
      timer = new Timer(30,  e -> {
        if (destroyed) {
          timer.stop();
          return;
        }
        repaint();
        float timePassed = (System.currentTimeMillis() - creationTime)*0.001f;
        if (timePassed < totalDuration)
          timer.restart();
      });
      timer.start();
    });
  }

  protected abstract void drawAnimatedIcon(Graphics g, float timePassedUnscaled);

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    RenderingHints rh = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    ((Graphics2D) g).setRenderingHints(rh);
    
    // Milliseconds become seconds: 1500 ms elapsed passes 1.5f.
    float timePassed = (System.currentTimeMillis() - creationTime)*0.001f;
    drawAnimatedIcon(g, timePassed);
  }

}
