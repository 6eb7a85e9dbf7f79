package com.pritalia.shareapps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.pritalia.share.R;
import com.pritalia.shareapps.utils.Logger;
import com.pritalia.shareapps.utils.ThreadPoolAsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Loads images off the main thread into ImageViews, keeping one pending task per view and caching
 * bitmap results by URL.
 */
public abstract class ImageLoaderFragment extends ShareFragment {
    protected Bitmap placeholder;
    protected HashMap<String, WeakReference<Bitmap>> recycledBitmaps = new HashMap<>();
    protected LruCache<String, Bitmap> bitmapCache = null;
    protected boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        // R.drawable.app must be a BitmapDrawable, or this cast throws ClassCastException.
        placeholder = ((BitmapDrawable) getResources().getDrawable(R.drawable.app)).getBitmap();
        // Sizes are in KB: a 256 MB heap gives 262144 KB, an eighth of that (32768 KB) becomes
        // cacheSize, and sizeOf() below measures each bitmap in KB too.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);//获取可用内存的最大值，使用内存超出这个值会OOM。
                // 使用1/8的可用内存作为内存缓存
                final int cacheSize = maxMemory / 8;
        Logger.errorWithTag("LruCache", "cacheSize="+cacheSize);
            bitmapCache = new LruCache<String,Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // 测量缓存中图片所占内存的大小
                    return bitmap.getByteCount() / 1024;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap bitmap, Bitmap newValue) {
                    Logger.errorWithTag("LruCache", "entryRemoved key="+key+" oldVaue="+bitmap.getByteCount()/1024);
                    // After onDestroy has run, removed bitmaps are not kept; before that each one is
                    // remembered weakly by key in recycledBitmaps.
                    if (ImageLoaderFragment.this.destroyed) {
                        return;
                    }
                    ImageLoaderFragment.this.recycledBitmaps.put(key, new WeakReference<>(bitmap));
                }
            };

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroyed is set before evictAll so removals made here skip recycledBitmaps, which stays
        // empty after clear. bitmapCache is null until onCreate() runs, so onCreate() must have run first.
        destroyed = true;
        recycledBitmaps.clear();
        bitmapCache.evictAll();
    }

    public void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    public void loadImage(final String imageUrl, final ImageView imageView) {
        // If the same URL is already pending, nothing new starts. Otherwise the view shows the
        // placeholder inside an AsyncDrawable that points back at the task, which is how later
        // calls and onPostExecute find it.
        if (shouldLoadImage(imageUrl, imageView)) {
            LoadImageTask task = new LoadImageTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(imageUrl);
        }

    }

    public void loadImageWithPlaceholder(final String imageUrl, final ImageView imageView, Bitmap placeholder) {
        if (shouldLoadImage(imageUrl, imageView)) {
            LoadImageTask task = new LoadImageTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(imageUrl);
        }

    }

    public void loadImageParallel(String imageUrl, ImageView imageView) {
        if (shouldLoadImage(imageUrl, imageView)) {
            LoadImageTask task = new LoadImageTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.executeAsync(imageUrl);
        }
    }

    public abstract Drawable loadDrawable(String imageUrl);

    private static LoadImageTask getImageTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * Returns false only when the view's pending task already targets url. A task for another URL
     * is cancelled. A task whose imageUrl is still null is left running, and its result is later
     * dropped by the identity check in onPostExecute.
     */
    public static boolean shouldLoadImage(String url, ImageView imageView) {
        final LoadImageTask task = getImageTask(imageView);
        if (task != null) {
            final String pendingUrl = task.imageUrl;
            if (pendingUrl == null){
                return true;
            }
            if (pendingUrl.equals(url)) {
                // The same work is already in progress.
                return false;
            } else {
                // Cancel previous task
                task.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    class LoadImageTask extends ThreadPoolAsyncTask<String, Void, Drawable> {
        private final WeakReference<ImageView> imageRef;
        private String imageUrl;

        public LoadImageTask(ImageView imageView) {
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        protected Drawable doInBackground(String... params) {
            imageUrl = params[0];
            return loadDrawable(imageUrl);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // Cancelled results are dropped. A result is bound only if the view is still alive and
            // still shows this task's AsyncDrawable, so a view reused for another URL keeps the
            // newer request.
            if (isCancelled()) {
                drawable = null;
            }
            if (imageRef != null &&  drawable != null) {
                final ImageView imageView = imageRef.get();
                final LoadImageTask task = getImageTask(imageView);
                if (this == task) {
                    if(imageView != null) {
                        imageView.setImageDrawable(drawable);
                        synchronized (bitmapCache) {
                            // Only BitmapDrawable results are cached; other drawables are shown
                            // but not stored.
                            if (drawable instanceof BitmapDrawable) {
                                bitmapCache.put(imageUrl, ((BitmapDrawable) drawable).getBitmap());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A custom Drawable that will be attached to the imageView while the work is in progress.
     * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
     * required, and makes sure that only the last started worker task can bind its result.
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly, so the task may be collected; getTask then returns null and shouldLoadImage
         * treats the view as having no task.
         */
        private final WeakReference<LoadImageTask> taskRef;
        public AsyncDrawable(Resources res, Bitmap bitmap, LoadImageTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<>(task);
        }
        public LoadImageTask getTask() {
            return taskRef.get();
        }
    }
}
