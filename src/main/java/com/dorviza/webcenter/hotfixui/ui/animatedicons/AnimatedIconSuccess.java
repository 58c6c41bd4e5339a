/*
 * Draws a green disc that grows and fades in, then a white check mark drawn stroke by stroke. Time
 * is scaled by 6, so each phase lasts about 0.167 s: the disc first, then the short stroke, then
 * the long stroke, for a total duration of 0.5 s.
 */
package com.dorviza.webcenter.hotfixui.ui.animatedicons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class AnimatedIconSuccess extends AnimatedIcon {

  private static final float speedMultiplier = 6f;

  public AnimatedIconSuccess() {
    super(3f/speedMultiplier);
  }


  @Override
  protected void drawAnimatedIcon(Graphics g, float timePassedUnscaled) {
    final float iconScaleMultiplier = 0.7f;
    float timePassed = timePassedUnscaled*speedMultiplier;

    int width = getWidth();
    int height = getHeight();

    // The disc spans 90% of the smaller side. The check's sizes are fractions of 70% of that
    // diameter.
    float dim = Math.min(width,height)*0.9f;



    float percentCircle = Math.min(1.0f, timePassed);


    g.setColor(new Color(0,192,60,(int)(percentCircle*255)));
    g.fillOval(
        (int)(0.5f*(width - dim*percentCircle)),
        (int)(0.5f*(height - dim*percentCircle)),
        (int)(dim*percentCircle),
        (int)(dim*percentCircle));


    float iconDim = dim*iconScaleMultiplier;

    float thickness = 0.1f*iconDim;

    float lengthLeft = 0.25f*iconDim;
    float lengthRight = 0.4f*iconDim;
    float down = 0.25f*iconDim;

    float baseX = 0.5f*width;
    // The meeting point of the two strokes sits below centre by down, which places the check's
    // bend low in the disc.
    float baseY = 0.5f*height+down;

    // At scaled time 2.5, the short stroke is complete (1) and the long stroke is half drawn
    // (0.5).
    float percentLengthLeft = Math.max(0.0f, Math.min(1f, timePassed - 1));
    float percentLengthRight = Math.max(0.0f, Math.min(1f, timePassed - 2));

    g.setColor(Color.white);

    Polygon rectA = new Polygon();
    float curRectALength = percentLengthLeft*(lengthLeft+thickness);
    // The short stroke starts up and left of the base and extends down and right by up to
    // lengthLeft+thickness, ending at the bend.
    rectA.addPoint((int)(baseX-lengthLeft-thickness), (int)(baseY-lengthLeft));
    rectA.addPoint((int)(baseX-lengthLeft), (int)(baseY-lengthLeft-thickness));
    rectA.addPoint((int)(baseX-lengthLeft+curRectALength), (int)(baseY-lengthLeft-thickness+curRectALength));
    rectA.addPoint((int)(baseX-lengthLeft-thickness+curRectALength), (int)(baseY-lengthLeft+curRectALength));
    g.fillPolygon(rectA);


    Polygon rectB = new Polygon();
    float curRectBLength = percentLengthRight*(lengthRight+thickness);
    // The long stroke starts at the bend, one pixel right, and extends up and right by up to
    // lengthRight+thickness.
    rectB.addPoint((int)(baseX+1), (int)(baseY+thickness));
    rectB.addPoint((int)(baseX+1-thickness), (int)(baseY));
    rectB.addPoint((int)(baseX+1-thickness+curRectBLength), (int)(baseY-curRectBLength));
    rectB.addPoint((int)(baseX+1+curRectBLength), (int)(baseY+thickness-curRectBLength));
    g.fillPolygon(rectB);
  }
}
