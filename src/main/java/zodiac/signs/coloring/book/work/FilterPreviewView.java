/*
 * Shows a filtered preview of a saved work. loadWork loads the drawing and its template on the
 * shared executor, then posts refreshPreview to this view's Handler. refreshPreview picks a cached
 * bordered version by borderStyle and hands it to the gpuImage object along with a filter from
 * FilterRenderer.createFilter. When the filter has a texture, that texture is loaded through
 * Picasso first and the same steps run in picassoTarget. The bordered versions are built lazily
 * and freed in recycleBitmaps when the view leaves its window.
 */
package zodiac.signs.coloring.book.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import zodiac.signs.coloring.book.util.TemplateItem;

public class FilterPreviewView extends ImageView
{
    /**
     * These border values are compared against borderStyle in refreshPreview and picassoTarget.
     */
    public static final int BORDER_BLACK = 0;
    public static final int BORDER_WHITE = 1;
    public static final int BORDER_NONE = 2;

    private Bitmap tplBmp;
    private Bitmap srcBmp;
    /**
     * Any value other than BORDER_NONE or BORDER_WHITE renders black.
     */
    private int borderStyle = BORDER_BLACK;
    private Bitmap noBorderBmp;
    private Bitmap whiteBorderBmp;
    private Bitmap blackBorderBmp;
    private Bitmap previewBmp;
    /**
     * When this is null, createFilter gets a null name and no texture is loaded.
     */
    private FilterRenderer filterItem;
    private boolean vignette;
    /**
     * Kept in a field because Picasso holds targets only weakly, and a target with no other
     * reference could be collected before the texture arrives.
     */
    private Target picassoTarget = new Target()
    {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            // Runs the same steps as the untextured branch of refreshPreview. Here, though, the
            // filter also gets the filter name and the loaded texture bitmap.
            gpuImage.b();
            if (borderStyle == BORDER_NONE)
            {
                gpuImage.a(getNoBorderBmp());
            }
            else if (borderStyle == BORDER_WHITE)
            {
                gpuImage.a(getWhiteBorderBmp());
            }
            else
            {
                gpuImage.a(getBlackBorderBmp());
            }
            // A missing filter item yields a null filter name instead of a NullPointerException.
            String filterName = filterItem == null ? null : filterItem.name;
            gpuImage.a(FilterRenderer.createFilter(filterName,bitmap, borderStyle, isVignette()));
            Bitmap bmp = gpuImage.c();
            setImageBitmap(bmp);
        }

        @Override
        public void onBitmapFailed(Drawable drawable)
        {

        }

        @Override
        public void onPrepareLoad(Drawable drawable)
        {

        }
    };
    private jp.co.cyberagent.android.gpuimage.b gpuImage;
    /**
     * Bound to the thread that constructs the view. loadWork posts refreshPreview through it.
     */
    private Handler handler = new Handler();
    private TemplateItem workRecord;

    public FilterPreviewView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initGpuImage(context, attrs, defStyleAttr);
    }

    public FilterPreviewView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initGpuImage(context, attrs, 0);
    }

    public FilterPreviewView(Context context)
    {
        super(context);
        initGpuImage(context, null, 0);
    }

    private void initGpuImage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        gpuImage = new jp.co.cyberagent.android.gpuimage.b(context);
    }

    /**
     * Each field is nulled after recycling so the lazy getters rebuild instead of returning a
     * recycled bitmap. Synchronized, as getNoBorderBmp is, so a bitmap is never recycled while the
     * loader builds it.
     */
    private synchronized void recycleBitmaps()
    {
        if (previewBmp != null)
        {
            previewBmp.recycle();
            previewBmp = null;
        }
        if (blackBorderBmp != null)
        {
            blackBorderBmp.recycle();
            blackBorderBmp = null;
        }
        if (whiteBorderBmp != null)
        {
            whiteBorderBmp.recycle();
            whiteBorderBmp = null;
        }
        if (noBorderBmp != null)
        {
            noBorderBmp.recycle();
            noBorderBmp = null;
        }
    }


    /**
     * Does nothing until loadWork, or the setters, have supplied both the source and the template
     * bitmap. The result reaches setImageBitmap, which frees the previous preview.
     */
    public void refreshPreview()
    {
        if (tplBmp == null || srcBmp == null)
        {
            return;
        }
        if (filterItem != null && !TextUtils.isEmpty(filterItem.textureUri))
        {
            // The texture is scaled and cropped to the source's exact size before it reaches the
            // filter. Delivery is asynchronous, through picassoTarget.
            Picasso.with(getContext()).load(filterItem.textureUri).config(Bitmap.Config.ARGB_8888).resize(srcBmp.getWidth(), srcBmp.getHeight()).centerCrop().into(picassoTarget);
        }
        else
        {
            gpuImage.b();
            if (borderStyle == BORDER_NONE)
            {
                gpuImage.a(getNoBorderBmp());
            }
            else if (borderStyle == BORDER_WHITE)
            {
                gpuImage.a(getWhiteBorderBmp());
            }
            else
            {
                gpuImage.a(getBlackBorderBmp());
            }
            // Without a texture, both the filter name and the texture bitmap are passed as null.
            gpuImage.a(FilterRenderer.createFilter(null,null, borderStyle, isVignette()));
            setImageBitmap(gpuImage.c());
        }
    }

    /**
     * The record is kept so onDetachedFromWindow can evict its two URLs from Picasso's cache.
     */
    public void loadWork(final TemplateItem workRecord)
    {
        this.workRecord = workRecord;

        ColoringWork.exec.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The source is loaded first, because the template is resized to its width and
                    // height.
                    srcBmp = Picasso.with(getContext()).load(workRecord.getDisplayUrl()).get();
                    tplBmp = Picasso.with(getContext()).load(workRecord.getTemplateUrl()).resize(srcBmp.getWidth(), srcBmp.getHeight()).centerInside().get();
                    // This is posted before the worker builds the no-border bitmap. If
                    // refreshPreview needs that bitmap in the meantime, getNoBorderBmp's lock
                    // makes one call wait for the other instead of both building it.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshPreview();
                        }
                    });
                    // Builds the no-border version ahead of time on the worker thread. Any load
                    // failure skips both this and the refresh.
                    getNoBorderBmp();
                }
                catch (Exception e)
                {
                    // ignore
                }



            }
        });


    }

    public boolean isVignette()
    {
        return vignette;
    }

    /**
     * Built from srcBmp and tplBmp on first use, then cached until recycleBitmaps clears it.
     */
    public Bitmap getBlackBorderBmp()
    {
        blackBorderBmp = blackBorderBmp == null ? FilterRenderer.createBlackBorderBitmap(getContext(), srcBmp, tplBmp) : blackBorderBmp;
        return blackBorderBmp;
    }

    public int getBorderStyle()
    {
        return borderStyle;
    }

    public FilterRenderer getFilterItem()
    {
        return filterItem;
    }

    /**
     * Synchronized with recycleBitmaps, and with the prebuild in loadWork, so one cached no-border
     * bitmap is built and shared.
     */
    public synchronized Bitmap getNoBorderBmp()
    {
        noBorderBmp = noBorderBmp == null ? FilterRenderer.createNoBorderBitmap(getContext(), srcBmp, tplBmp) : noBorderBmp;
        return noBorderBmp;
    }

    public Bitmap getPreviewBmp()
    {
        return previewBmp;
    }

    public Bitmap getSrcBmp()
    {
        return srcBmp;
    }

    public Bitmap getTplBmp()
    {
        return tplBmp;
    }

    /**
     * Built from srcBmp and tplBmp on first use, then cached until recycleBitmaps clears it.
     */
    public Bitmap getWhiteBorderBmp()
    {
        whiteBorderBmp = whiteBorderBmp == null ? FilterRenderer.createWhiteBorderBitmap(getContext(), srcBmp, tplBmp) : whiteBorderBmp;
        return whiteBorderBmp;
    }

    /**
     * Frees the cached bitmaps, but not srcBmp or tplBmp.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        recycleBitmaps();
        if (workRecord != null)
        {
            // Evicts both images from Picasso's memory cache, so a later load decodes them again.
            Picasso.with(getContext()).invalidate(workRecord.getDisplayUrl());
            Picasso.with(getContext()).invalidate(workRecord.getTemplateUrl());
        }
        super.onDetachedFromWindow();
    }

    /**
     * These setters replace the cached field without recycling the bitmap it held before.
     */
    public void setBlackBorderBmp(Bitmap blackBorderBmp)
    {
        this.blackBorderBmp = blackBorderBmp;
    }

    public void setBorderStyle(int borderStyle)
    {
        this.borderStyle = borderStyle;
    }

    public void setFilterItem(FilterRenderer filterItem)
    {
        this.filterItem = filterItem;
    }

    /**
     * The view takes ownership of each bitmap shown and recycles the previous one. Setting the
     * same bitmap again keeps it alive, while a bitmap returned earlier by getPreviewBmp is freed
     * by the next call.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        if (previewBmp != bitmap && previewBmp != null)
        {
            previewBmp.recycle();
        }
        previewBmp = bitmap;
        super.setImageBitmap(previewBmp);
    }

    public void setNoBorderBmp(Bitmap noBorderBmp)
    {
        this.noBorderBmp = noBorderBmp;
    }

    public void setPreviewBmp(Bitmap previewBmp)
    {
        this.previewBmp = previewBmp;
    }

    public void setSrcBmp(Bitmap srcBmp)
    {
        this.srcBmp = srcBmp;
    }

    public void setTplBmp(Bitmap tplBmp)
    {
        this.tplBmp = tplBmp;
    }

    public void setVignette(boolean vignette)
    {
        this.vignette = vignette;
    }

    public void setWhiteBorderBmp(Bitmap whiteBorderBmp)
    {
        this.whiteBorderBmp = whiteBorderBmp;
    }
}
