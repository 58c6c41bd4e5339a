/*
 * Static helpers that build solid-colour bar images for reports, scaled so that a value z fills
 * canvasWidth pixels. The dual bar splits its length between a green share x and a red share y,
 * while the single bar is one colour chosen by a threshold. Both draw a mostly transparent tile
 * from getBufferedImage with a background colour. The visible colour therefore comes from
 * drawImage, which paints the tile's transparent pixels in that colour.
 */
package com.dorviza.webcenter.reports.jasper.scriptlet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.sf.jasperreports.engine.JRDefaultScriptlet;

public class ImageGeneratorScriptlet extends JRDefaultScriptlet {

  public static BufferedImage generateImage_DualBar(
      int canvasWidth, int canvasHeight, int z, int x, int y) {
    // Returns null when z is zero or when both shares are zero, because && binds tighter than ||.
    if (x == 0 && y == 0 || z == 0) {
      return null;
    }
    BufferedImage combinedBI = null;
    Font font = new Font("TimesRoman", Font.PLAIN, 2);

    int width = (x + y) * canvasWidth / z;
    int height = canvasHeight;
    if (width == 0) {
      return null;
    }

    // Example: canvasWidth 100, z 10, x 3 and y 2 give width 50, a green part of 30, and a red
    // part of 20 starting at column 30. Integer truncation can leave the last columns transparent.
    int comWidth = x * width / (x + y);
    int comHeight = canvasHeight;
    BufferedImage completedBI = null;
    if (comWidth != 0 && comHeight != 0) {
      completedBI = getBufferedImage(comWidth, comHeight, font, Color.GREEN);
    }

    int canWidth = y * width / (x + y);
    int canHeight = canvasHeight;
    BufferedImage cancelledBI = null;
    if (canWidth != 0 && canHeight != 0) {
      cancelledBI = getBufferedImage(canWidth, canHeight, font, Color.RED);
    }

    combinedBI = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics g = combinedBI.getGraphics();
    if (completedBI != null) {
      g.drawImage(completedBI, 0, 0, comWidth, comHeight, Color.GREEN, null);
    }
    if (cancelledBI != null) {
      g.drawImage(cancelledBI, comWidth, 0, canWidth, canHeight,
          Color.RED, null);
    }
    return combinedBI;
  }

  // If x is greater than threshHold, the color is red.
  // Else color is green.
  public static BufferedImage generateImage_SingleBar(
      int canvasWidth, int canvasHeight, int z, int x, int threshHold) {
    if (x == 0 || z == 0) {
      return null;
    }
    Color color = Color.GREEN;
    // A value equal to threshHold stays green.
    if (x > threshHold) {
      color = Color.RED;
    }

    BufferedImage combinedBI = null;
    Font font = new Font("TimesRoman", Font.PLAIN, 2);

    // A width that truncates to zero leaves the result null, e.g. x 1, z 200 and canvasWidth 100.
    int width = x * canvasWidth / z;
    int height = canvasHeight;
    if (width != 0 && height != 0) {
      BufferedImage duarationBI = getBufferedImage(
          width, height, font, color);

      combinedBI = new BufferedImage(width, height,
          BufferedImage.TYPE_INT_ARGB);
      Graphics g = combinedBI.getGraphics();
      if (duarationBI != null) {
        g.drawImage(duarationBI, 0, 0, width, height, color, null);
      }
    }
    return combinedBI;
  }

  public static BufferedImage getBufferedImage(int width, int height, Font font, Color color) {
    BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D ig1 = bi.createGraphics();
    ig1.setFont(font);
    ig1.setBackground(color);
    ig1.setPaint(color);
    ig1.create(0, 0, width, height);
    ig1.drawString(".", 0, 0);
    return bi;
  }
}
