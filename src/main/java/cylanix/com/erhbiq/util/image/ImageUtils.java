package cylanix.com.erhbiq.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zero.magicshow.widget.SpecialEffectsView;

import java.io.FileOutputStream;
import java.io.IOException;

import cylanix.com.erhbiq.App;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** Writes the bitmap as a new PNG file in the folder and returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        String path = dir + "/" + FileNameUtils.createFileName() + ".png";
        write(bitmap, Bitmap.CompressFormat.PNG, 100, path);
        return path;
    }

    /** Writes the bitmap as a new PNG file in the App's save folder. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap, App.getInstance().getSavePath());
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The picture with a layer drawn over it, the layer stretched to the picture's size. */
    public static Bitmap mergeBitmap(Bitmap picture, Bitmap layer) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(layer, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** The light effect overlay as it shows, at its strength. */
    public static Bitmap getEffectStrength(SpecialEffectsView view) {
        Drawable effect = view.getDrawable();
        Bitmap layer = Bitmap.createBitmap(Math.max(1, effect.getIntrinsicWidth()),
                Math.max(1, effect.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        effect.setBounds(0, 0, layer.getWidth(), layer.getHeight());
        effect.setAlpha(view.getEffectAlpha());
        effect.draw(new Canvas(layer));
        return layer;
    }

    /** Lights the picture with the effect overlay (screen blending), stretched to its size. */
    public static Bitmap applyEffect(Bitmap picture, Bitmap effect) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        new Canvas(result).drawBitmap(effect, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    /** A soft background: the picture made small and blurred. */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        float scale = Math.min(1f, 200f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return blurBitmap(small, 8);
    }

    /** Box blur, a horizontal then a vertical pass, each pixel averaging radius pixels either side. */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, pass, y * width, 1, width, radius);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pass, pixels, x, width, height, radius);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
        long[] sum = new long[4];
        for (int i = -radius; i <= radius; i++) {
            add(sum, in[start + clamp(i, length) * step], 1);
        }
        int count = 2 * radius + 1;
        for (int i = 0; i < length; i++) {
            out[start + i * step] = (int) (sum[0] / count) << 24 | (int) (sum[1] / count) << 16
                    | (int) (sum[2] / count) << 8 | (int) (sum[3] / count);
            add(sum, in[start + clamp(i + radius + 1, length) * step], 1);
            add(sum, in[start + clamp(i - radius, length) * step], -1);
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }

    private static void add(long[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    /** What the view shows, as a bitmap of its size. */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the picture at the given width and height in the format. */
    public static void compressToSize(String path, float width, float height, Bitmap.CompressFormat format, String outPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        write(Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(height), true), format, 90, outPath);
    }

    /** Writes the picture scaled by the factor in the format at the quality. */
    public static void compress(String path, float scale, Bitmap.CompressFormat format, int quality, String outPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (scale != 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        write(bitmap, format, quality, outPath);
    }
}
