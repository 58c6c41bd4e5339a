package com.dorviza.util;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * Converts colour values as InDesign writes them into 8 bit RGB triples { r, g, b }.
 */
public final class ColorUtils {

    /** The D50 white point, the reference of Lab values and of the JDK's CIEXYZ space. */
    private static final float XN = 0.9642f;
    private static final float YN = 1.0f;
    private static final float ZN = 0.8249f;

    private ColorUtils() {
    }

    /**
     * @param c cyan, 0 to 100
     * @param m magenta, 0 to 100
     * @param y yellow, 0 to 100
     * @param k black, 0 to 100
     */
    public static int[] CMYKtoRGB(float c, float m, float y, float k) {
        float white = 1f - k / 100f;
        return new int[] { to255((1f - c / 100f) * white), to255((1f - m / 100f) * white), to255((1f - y / 100f) * white) };
    }

    /**
     * @param h hue, 0 to 360
     * @param s saturation, 0 to 100
     * @param v brightness, 0 to 100
     */
    public static int[] HSVtoRGB(float h, float s, float v) {
        int rgb = Color.HSBtoRGB(h / 360f, s / 100f, v / 100f);
        return new int[] { (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff };
    }

    /**
     * @param l lightness, 0 to 100
     * @param a green to red, about -128 to 127
     * @param b blue to yellow, about -128 to 127
     */
    public static int[] LABtoRGB(float l, float a, float b) {
        float fy = (l + 16f) / 116f;
        float fx = fy + a / 500f;
        float fz = fy - b / 200f;
        float[] xyz = { XN * labInverse(fx), YN * labInverse(fy), ZN * labInverse(fz) };
        float[] rgb = ColorSpace.getInstance(ColorSpace.CS_sRGB).fromCIEXYZ(xyz);
        return new int[] { to255(rgb[0]), to255(rgb[1]), to255(rgb[2]) };
    }

    private static float labInverse(float t) {
        final float delta = 6f / 29f;
        return t > delta ? t * t * t : 3f * delta * delta * (t - 4f / 29f);
    }

    private static int to255(float unit) {
        return Math.round(Math.max(0f, Math.min(1f, unit)) * 255f);
    }
}
