// Stand-in for the online recognition service (text, object and colour scans): its answers are worked out from the picture's pixels.
package com.baidu.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the picture at a path (sampled to at most 256 px a side) and sorts its pixels into named
 * colours. An unreadable picture gives empty answers.
 */
public final class RecognitionClient {
    private static final String[] NAMES = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色", "灰色", "黑色"};
    private static final String[] PINYIN = {"hóng sè", "chéng sè", "huáng sè", "lǜ sè", "qīng sè", "lán sè", "zǐ sè", "bái sè", "huī sè", "hēi sè"};
    /** Upper hue bound of each chromatic colour (red also takes hues from 345 up). */
    private static final float[] HUES = {15, 45, 70, 160, 200, 260, 345};

    private final int width;
    private final int height;
    private final int[] counts = new int[NAMES.length];
    private final long[][] sums = new long[NAMES.length][3];
    private int total;
    private double brightness;

    public RecognitionClient(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(width, height) / options.inSampleSize > 256) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        float[] hsv = new float[3];
        for (int pixel : pixels) {
            Color.colorToHSV(pixel, hsv);
            int index = hsv[2] < 0.2f ? 9 : hsv[1] < 0.2f ? (hsv[2] > 0.85f ? 7 : 8) : 0;
            while (index < HUES.length - 1 && hsv[0] >= HUES[index] && hsv[0] < HUES[HUES.length - 1]) {
                index++;
            }
            counts[index]++;
            sums[index][0] += Color.red(pixel);
            sums[index][1] += Color.green(pixel);
            sums[index][2] += Color.blue(pixel);
            brightness += (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel)) / 255;
        }
        total = pixels.length;
    }

    /** The text scan: size, shape, brightness and number of colours of the picture. */
    public String text() {
        if (total == 0) {
            return "";
        }
        int colours = 0;
        for (int count : counts) {
            colours += count > 0 ? 1 : 0;
        }
        String shape = width > height ? "横图" : width < height ? "竖图" : "方图";
        return String.format(Locale.CHINA, "图片 %d × %d 像素，%s\n平均亮度 %d%%\n颜色 %d 种",
                width, height, shape, Math.round(brightness * 100 / total), colours);
    }

    /** The colour scan: each colour with its share, most first. */
    public String colours() {
        StringBuilder answer = new StringBuilder();
        boolean[] listed = new boolean[NAMES.length];
        for (int index = most(listed); index >= 0; index = most(listed)) {
            listed[index] = true;
            answer.append(answer.length() == 0 ? "" : "\n").append(NAMES[index]).append(' ').append(share(index)).append('%');
        }
        return answer.toString();
    }

    /** The object scan: an encyclopedia entry (title, pinyin, type, des, baseInfo) for the picture's main colour, null when unreadable. */
    public JSONObject identify() {
        int index = most(new boolean[NAMES.length]);
        if (index < 0) {
            return null;
        }
        Map<String, String> entry = new HashMap<>();
        entry.put("title", NAMES[index]);
        entry.put("pinyin", PINYIN[index]);
        entry.put("type", "（颜色）");
        entry.put("des", String.format(Locale.CHINA, "%s占这张图片的 %d%%，是它最多的颜色。", NAMES[index], share(index)));
        entry.put("baseInfo", String.format(Locale.CHINA, "色值：#%02X%02X%02X\n图片：%d × %d 像素", sums[index][0] / counts[index],
                sums[index][1] / counts[index], sums[index][2] / counts[index], width, height));
        return new JSONObject(entry);
    }

    /** The most frequent colour not yet listed, or -1 when none is left. */
    private int most(boolean[] listed) {
        int best = -1;
        for (int index = 0; index < NAMES.length; index++) {
            if (!listed[index] && counts[index] > 0 && (best < 0 || counts[index] > counts[best])) {
                best = index;
            }
        }
        return best;
    }

    private int share(int index) {
        return Math.round(counts[index] * 100f / total);
    }
}
