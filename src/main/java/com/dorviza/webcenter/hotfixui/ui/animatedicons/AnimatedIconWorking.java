/*
 * Draws a blue quarter-circle arc that keeps rotating. The infinite duration and the stop() flag
 * are what keep the timer running.
 */
package com.dorviza.webcenter.hotfixui.ui.animatedicons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class AnimatedIconWorking extends AnimatedIcon {

  private static final float speedMultiplier = 4.5f;

  public AnimatedIconWorking() {
    super(Float.POSITIVE_INFINITY);
  }


  @Override
  protected void drawAnimatedIcon(Graphics g, float timePassedUnscaled) {
    final float strokeSize = 0.2f;
    float timePassed = timePassedUnscaled*speedMultiplier;

    int width = getWidth();
    int height = getHeight();

    // The diameter is reduced by half the stroke ratio so the thick stroke fits. A 100 px panel
    // gives dim 80 and a 16 px stroke.
    float dim = Math.min(width,height)*(0.9f-strokeSize/2);

    // The arc turns 90 degrees per scaled unit, which is 405 degrees per second counterclockwise.
    // At 1 s, the start angle is 405.
    int startAngle = (int)(timePassed*90);
    int arcAngle = 90;

    g.setColor(new Color(0,132,243));

    ((Graphics2D)g).setStroke(new BasicStroke(strokeSize*dim));

    g.drawArc(
        (int)(0.5f*(width - dim)),
        (int)(0.5f*(height - dim)),
        (int)(dim),
        (int)(dim),
        startAngle,
        arcAngle);

  }

}
