/*
 * Draws a red disc that grows and fades in, then two white diagonal bars that extend in turn to
 * form an X. Time is scaled by 5, so each phase lasts 0.2 s: the disc from 0 to 0.2 s, the first
 * bar from 0.2 to 0.4 s, and the second bar from 0.4 to 0.6 s.
 */
package com.dorviza.webcenter.hotfixui.ui.animatedicons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class AnimatedIconFailure extends AnimatedIcon {

  private static final float speedMultiplier = 5f;

  public AnimatedIconFailure() {
    // Three scaled phases divided by 5 gives a 0.6 s duration.
    super(3f/speedMultiplier);
  }


  @Override
  protected void drawAnimatedIcon(Graphics g, float timePassedUnscaled) {
    final float iconScaleMultiplier = 0.7f;
    float timePassed = timePassedUnscaled*speedMultiplier;

    int width = getWidth();
    int height = getHeight();

    float dim = Math.min(width,height)*0.9f;



    // A single clamped fraction drives both the disc's size and its alpha, so the disc grows from
    // the centre while it becomes opaque.
    float percentCircle = Math.min(1.0f, timePassed);


    g.setColor(new Color(228,40,40, (int)(percentCircle*255)));
    g.fillOval(
        (int)(0.5f*(width - dim*percentCircle)),
        (int)(0.5f*(height - dim*percentCircle)),
        (int)(dim*percentCircle),
        (int)(dim*percentCircle));


    // For a 100x100 panel: dim is 90, iconDim is 63, thickness is 6.3 and halfLength is 12.6.
    float iconDim = dim*iconScaleMultiplier;

    float thickness = 0.1f*iconDim;
    float halfLength = 0.2f*iconDim;


    float baseX = 0.5f*width;
    float baseY = 0.5f*height;

    // Each bar's fraction is clamped to 0..1 and offset by one phase. At scaled time 1.5, the left
    // bar is 0.5 and the right bar is 0.
    float percentLengthLeft = Math.max(0.0f, Math.min(1f, timePassed - 1));
    float percentLengthRight = Math.max(0.0f, Math.min(1f, timePassed - 2));

    g.setColor(Color.white);

    Polygon rectA = new Polygon();
    float curRectALength = percentLengthLeft*(2*halfLength+thickness);
    // The bar is a parallelogram of width thickness. Its far edge slides down and right by
    // curRectALength from the top-left corner, reaching 2*halfLength+thickness.
    rectA.addPoint((int)(baseX-halfLength-thickness), (int)(baseY-halfLength));
    rectA.addPoint((int)(baseX-halfLength), (int)(baseY-halfLength-thickness));
    rectA.addPoint((int)(baseX-halfLength+curRectALength), (int)(baseY-halfLength-thickness+curRectALength));
    rectA.addPoint((int)(baseX-halfLength-thickness+curRectALength), (int)(baseY-halfLength+curRectALength));
    g.fillPolygon(rectA);


    Polygon rectB = new Polygon();
    float curRectBLength = percentLengthRight*(2*halfLength+thickness);
    // The mirror bar grows up and right from the bottom-left corner. Its x coordinates are shifted
    // by one pixel.
    rectB.addPoint((int)(baseX-halfLength+1), (int)(baseY+halfLength+thickness));
    rectB.addPoint((int)(baseX-halfLength+1-thickness), (int)(baseY+halfLength));
    rectB.addPoint((int)(baseX-halfLength+1-thickness+curRectBLength), (int)(baseY+halfLength-curRectBLength));
    rectB.addPoint((int)(baseX-halfLength+1+curRectBLength), (int)(baseY+halfLength+thickness-curRectBLength));
    g.fillPolygon(rectB);
  }
}
