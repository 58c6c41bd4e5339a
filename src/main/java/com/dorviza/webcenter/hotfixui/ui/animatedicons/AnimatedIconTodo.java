/*
 * Draws a fixed grey dot whose diameter is 30% of the panel's smaller side. The elapsed time is
 * ignored, so every frame looks the same.
 */
package com.dorviza.webcenter.hotfixui.ui.animatedicons;

import java.awt.Color;
import java.awt.Graphics;

public class AnimatedIconTodo extends AnimatedIcon {

  public AnimatedIconTodo() {
    // A zero duration is passed, since the drawing does not change over time.
    super(0.0f);
  }


  @Override
  protected void drawAnimatedIcon(Graphics g, float timePassedUnscaled) {
    int width = getWidth();
    int height = getHeight();

    float dim = Math.min(width,height)*.3f;

    g.setColor(new Color(120,120,120));
    g.fillOval(
        (int)(0.5f*(width - dim)),
        (int)(0.5f*(height - dim)),
        (int)(dim),
        (int)(dim));
  }
}
