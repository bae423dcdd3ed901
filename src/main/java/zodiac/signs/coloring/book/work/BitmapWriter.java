/*
 * Writes bitmaps as compressed files, writes and reads UTF-8 text files, and copies files byte for
 * byte. Text reading goes through DensityUtil.readStream, which closes the stream.
 */
package zodiac.signs.coloring.book.work;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zodiac.signs.coloring.book.util.DensityUtil;

/**
 * File helpers for work images and records. The boolean methods report failure instead of
 * throwing.
 */
public class BitmapWriter
{
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format)
    {
        return saveBitmap(bitmap, path, format, false);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, boolean recycle)
    {
        try
        {
            FileOutputStream out = new FileOutputStream(path);
            try
            {
                // Quality 100; the return value is compress's own success flag.
                return bitmap.compress(format, 100, out);
            }
            finally
            {
                // The stream is closed, and the bitmap recycled if asked, even when compress
                // throws. A path that cannot be opened fails before this point and returns false
                // with the bitmap left as it was.
                out.close();
                if (recycle)
                {
                    bitmap.recycle();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from closing, becomes false.
            return false;
        }
    }

    public static boolean writeString(String path, String text)
    {
        try
        {
            // Replaces any existing content of the file.
            FileOutputStream out = new FileOutputStream(path);
            try
            {
                out.write(text.getBytes("UTF-8"));
            }
            finally
            {
                out.close();
            }
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String readString(File file)
    {
        try
        {
            // A missing file throws FileNotFoundException, an IOException, so it also yields null.
            return DensityUtil.readStream(new FileInputStream(file));
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * The destination comes first and the source second; the target is overwritten, and errors
     * propagate to the caller.
     */
    public static void copyFile(String toPath, File fromFile) throws IOException
    {
        InputStream in = new FileInputStream(fromFile);
        OutputStream out = new FileOutputStream(toPath);
        try
        {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
        finally
        {
            in.close();
            out.close();
        }
    }
}
