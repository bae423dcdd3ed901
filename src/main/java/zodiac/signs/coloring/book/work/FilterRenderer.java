package zodiac.signs.coloring.book.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * One entry of the filter list, and the bitmaps and filters the preview is rendered from. The
 * border bitmaps are new mutable bitmaps of the work's size; the line art is scaled to it.
 */
public class FilterRenderer
{
    public String name;
    /**
     * Empty for a plain filter, otherwise the texture blended over the work.
     */
    public String textureUri;
    public int size;
    public View.OnClickListener clickListener;

    public static GPUImageFilter createFilter(String name, Bitmap texture, int borderStyle, boolean vignette)
    {
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        if ("Grayscale".equals(name))
        {
            filters.add(new GPUImageGrayscaleFilter());
        }
        else if ("Sepia".equals(name))
        {
            filters.add(new GPUImageSepiaFilter());
        }
        else
        {
            filters.add(new GPUImageFilter());
        }
        if (texture != null)
        {
            GPUImageTwoInputFilter blend = new GPUImageMultiplyBlendFilter();
            blend.setBitmap(texture);
            filters.add(blend);
        }
        if (vignette)
        {
            filters.add(new GPUImageVignetteFilter());
        }
        return filters.size() == 1 ? filters.get(0) : new GPUImageFilterGroup(filters);
    }

    public static Bitmap createBlackBorderBitmap(Context context, Bitmap src, Bitmap tpl)
    {
        return drawLines(src, tpl, null);
    }

    public static Bitmap createWhiteBorderBitmap(Context context, Bitmap src, Bitmap tpl)
    {
        return drawLines(src, tpl, new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Each line pixel of the line art takes the colour of the last fill pixel to its left in the
     * same row (white at the row's start), so the lines vanish into the fills.
     */
    public static Bitmap createNoBorderBitmap(Context context, Bitmap src, Bitmap tpl)
    {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap lines = Bitmap.createScaledBitmap(tpl, width, height, true);
        int[] pixels = new int[width * height];
        int[] linePixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        lines.getPixels(linePixels, 0, width, 0, 0, width, height);
        if (lines != tpl)
        {
            lines.recycle();
        }
        for (int y = 0; y < height; y++)
        {
            int fill = Color.WHITE;
            for (int x = y * width; x < (y + 1) * width; x++)
            {
                // the same threshold ColoringImageView uses for a line
                if ((linePixels[x] >>> 24) >= 0xff * 0.2f)
                {
                    pixels[x] = fill;
                }
                else
                {
                    fill = pixels[x];
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static Bitmap drawLines(Bitmap src, Bitmap tpl, PorterDuffColorFilter lineFilter)
    {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(lineFilter);
        canvas.drawBitmap(tpl, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        return bitmap;
    }
}
