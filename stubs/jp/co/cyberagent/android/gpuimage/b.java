// Stand-in for the GPU image renderer (needs EGL, which is not here): it holds the image and the
// filter and returns a copy of the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class b {

    private Bitmap image;
    private GPUImageFilter filter;

    public b(Context context) {
    }

    /**
     * Drops the image.
     */
    public void b() {
        image = null;
    }

    public void a(Bitmap bitmap) {
        image = bitmap;
    }

    public void a(GPUImageFilter gpuImageFilter) {
        filter = gpuImageFilter;
    }

    /**
     * A copy of the image, with no filter applied.
     */
    public Bitmap c() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
