/*
 * Gives Glide custom memory limits: applyOptions sets the bitmap pool to 1.2 times the
 * MemorySizeCalculator default and the resource memory cache to one eighth of the heap limit,
 * while registerComponents adds nothing.
 */
package com.cyrivia.otc.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide 图片缓存数据
 */
public class GlideCatchModule implements GlideModule {

    @Override public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        //图片内存池的大小
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);
        // The cast binds before the division, so a 256 MB heap limit gives a 32 MB memory cache;
        // likewise the 1.2 factor turns a 10 MB default pool into 12 MB.
        int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;//获取本应用最大可用内存的1/8供图片缓存使用
        builder.setMemoryCache(new LruResourceCache(maxSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

    @Override public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }

}
