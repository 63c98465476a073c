/*
 * Draws a bitmap centred and scaled inside a table cell rectangle. drawRes first looks the
 * drawable resource up in an LRU cache keyed by resource id, decoding and caching it on a miss,
 * then passes it to drawBitmap. drawBitmap fits the image to the cell, applies the config zoom and
 * draws it with the config's paint. The two Rect fields are reused by every call, so each draw
 * overwrites them.
 */
package com.bin.david.form.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;

import com.bin.david.form.core.TableConfig;

public class BitmapDrawer {
    private final LruCache<Integer, Bitmap> cache;
    private final BitmapFactory.Options options = new BitmapFactory.Options();
    private final Rect imgRect = new Rect();
    private final Rect drawRect = new Rect();

    public BitmapDrawer(){
        // The cache budget is one sixteenth of the heap limit, in kilobytes; for example, a 256 MB
        // limit gives 262144 KB and a 16384 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 16;
        cache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                // Entries are counted in kilobytes to match the budget unit; a 100×100 bitmap with
                // 400 row bytes counts as 39.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    /**
     * 绘制bitmap
     *
     * @param canvas canvas
     * @param rect   图片的矩形区域
     * @param img    图片
     */
    public void drawBitmap(Canvas canvas, Rect rect, Bitmap img, TableConfig config) {
        Paint paint = config.getPaint();
        if (img != null) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            //计算图片缩放比例
            int width = img.getWidth();
            int height = img.getHeight();
            imgRect.set(0, 0, width, height);
            // A ratio above 1 means the image is larger than the cell on that axis.
            float xZoom = width / (float) rect.width();
            float yZoom = height / (float) rect.height();
            if (xZoom > 1 || yZoom > 1) {
                // Dividing both sides by the larger ratio keeps the aspect ratio and fits both
                // axes; a 200×100 image in a 100×100 cell gives xZoom 2 and a 100×50 result.
                if (xZoom > yZoom) {
                    width = (int) (width / xZoom);
                    height = (int) (height / xZoom);
                } else {
                    height = (int) (height / yZoom);
                    width = (int) (width / yZoom);
                }
            }
            // The config zoom is applied after fitting, so a zoom above 1 can make the image
            // overflow the cell.
            width *= config.getZoom();
            height *= config.getZoom();
            //计算图片平移
            int horizontal = (rect.right - rect.left - width) / 2;
            int vertical = (rect.bottom - rect.top - height) / 2;
            drawRect.left = rect.left + horizontal;
            drawRect.top = rect.top + vertical;
            drawRect.right = rect.right - horizontal;
            drawRect.bottom = rect.bottom - vertical;
            canvas.drawBitmap(img, imgRect, drawRect, paint);

        }
    }

    /**
     * 绘制bitmap资源图
     *
     * @param canvas This value must never be null.
     * @param rect   格子矩形
     * @param res    资源图
     * @param config 配置
     */
    public void drawRes(Context context, Canvas canvas, Rect rect, int res, TableConfig config) {
        Bitmap img = cache.get(res);
        // A failed decode is not cached, so it is retried on the next call, and drawBitmap draws
        // nothing for a null image.
        if (img == null) {
            img = BitmapFactory.decodeResource(context.getResources(), res, options);
            if (img != null) {
                cache.put(res, img);
            }
        }
        drawBitmap(canvas, rect, img, config);
    }
}
