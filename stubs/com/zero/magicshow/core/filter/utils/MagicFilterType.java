// Stand-in for the unserved image-effects widget library: its filter kinds, applied on the CPU.
package com.zero.magicshow.core.filter.utils;

import android.graphics.Bitmap;

public enum MagicFilterType {
    NONE, IMAGE_ADJUST, BRIGHTNESS, CONTRAST, EXPOSURE, HUE, SATURATION, SHARPEN,
    WARM, COOL, SEPIA, GRAY, NOIR, INVERT, VIVID, FADE;

    private static final float LUMINANCE_RED = 0.213f;
    private static final float LUMINANCE_GREEN = 0.715f;
    private static final float LUMINANCE_BLUE = 0.072f;

    /**
     * Returns a new bitmap with this filter applied. value is the amount of an adjustment
     * (BRIGHTNESS -0.5..0.5 offset, CONTRAST 0..4, EXPOSURE -2..2 stops, HUE 0..360 degrees,
     * SATURATION 0..2, SHARPEN -4..4); the looks ignore it. NONE and IMAGE_ADJUST return source.
     */
    public Bitmap apply(Bitmap source, float value) {
        if (this == NONE || this == IMAGE_ADJUST) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (this == SHARPEN) {
            sharpen(pixels, width, height, value / 4);
        } else {
            float[] m = matrix(value);
            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                int red = (pixel >> 16) & 255;
                int green = (pixel >> 8) & 255;
                int blue = pixel & 255;
                pixels[i] = (pixel & 0xff000000)
                        | clamp(m[0] * red + m[1] * green + m[2] * blue + m[4]) << 16
                        | clamp(m[5] * red + m[6] * green + m[7] * blue + m[9]) << 8
                        | clamp(m[10] * red + m[11] * green + m[12] * blue + m[14]);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // A 4x5 colour matrix in ColorMatrix layout; only the RGB rows are read
    private float[] matrix(float value) {
        switch (this) {
            case BRIGHTNESS:
                return scale(1, 1, 1, value * 255);
            case CONTRAST:
                return scale(value, value, value, 128 * (1 - value));
            case EXPOSURE:
                float gain = (float) Math.pow(2, value);
                return scale(gain, gain, gain, 0);
            case HUE:
                return hue(value);
            case SATURATION:
                return saturation(value, 1, 0);
            case WARM:
                return scale(1.15f, 1.05f, 0.85f, 0);
            case COOL:
                return scale(0.85f, 1f, 1.15f, 0);
            case SEPIA:
                return new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0};
            case GRAY:
                return saturation(0, 1, 0);
            case NOIR:
                return saturation(0, 1.5f, -64);
            case INVERT:
                return scale(-1, -1, -1, 255);
            case VIVID:
                return saturation(1.6f, 1, 0);
            default:
                return scale(0.75f, 0.75f, 0.75f, 40);
        }
    }

    private static float[] scale(float red, float green, float blue, float offset) {
        return new float[]{red, 0, 0, 0, offset, 0, green, 0, 0, offset, 0, 0, blue, 0, offset, 0, 0, 0, 1, 0};
    }

    private static float[] saturation(float amount, float gain, float offset) {
        float[] luminance = {LUMINANCE_RED, LUMINANCE_GREEN, LUMINANCE_BLUE};
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                m[row * 5 + column] = gain * ((1 - amount) * luminance[column] + (row == column ? amount : 0));
            }
            m[row * 5 + 4] = offset;
        }
        m[18] = 1;
        return m;
    }

    // Rotation of the colour around the grey axis, keeping luminance
    private static float[] hue(float degrees) {
        float cos = (float) Math.cos(Math.toRadians(degrees));
        float sin = (float) Math.sin(Math.toRadians(degrees));
        float r = LUMINANCE_RED;
        float g = LUMINANCE_GREEN;
        float b = LUMINANCE_BLUE;
        return new float[]{
                r + cos * (1 - r) - sin * r, g - cos * g - sin * g, b - cos * b + sin * (1 - b), 0, 0,
                r - cos * r + sin * 0.143f, g + cos * (1 - g) + sin * 0.140f, b - cos * b - sin * 0.283f, 0, 0,
                r - cos * r - sin * (1 - r), g - cos * g + sin * g, b + cos * (1 - b) + sin * b, 0, 0,
                0, 0, 0, 1, 0};
    }

    // Pushes each channel away from (amount > 0) or towards (amount < 0) its four neighbours' mean
    private static void sharpen(int[] pixels, int width, int height, float amount) {
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int center = source[y * width + x];
                int up = source[Math.max(y - 1, 0) * width + x];
                int down = source[Math.min(y + 1, height - 1) * width + x];
                int left = source[y * width + Math.max(x - 1, 0)];
                int right = source[y * width + Math.min(x + 1, width - 1)];
                int result = center & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int channel = (center >> shift) & 255;
                    float mean = (((up >> shift) & 255) + ((down >> shift) & 255)
                            + ((left >> shift) & 255) + ((right >> shift) & 255)) / 4f;
                    result |= clamp(channel + amount * (channel - mean)) << shift;
                }
                pixels[y * width + x] = result;
            }
        }
    }

    private static int clamp(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel)));
    }
}
