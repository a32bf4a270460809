/*
 * Initialises the shared image loader when the host application is created, and holds the module
 * context of the latest poster request. APIModuleCreatePoster keeps one static instance and sets
 * the context on each jsmethod_tuiGuang call. getShareContext hands that context to other code.
 */
package com.syverio.zhihuiyuntian.postermvp;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class PosterApplication extends ApplicationDelegate {

	
	/**
	 * Latest context stored by setShareContext; it is null until one is set, and each new call
	 * replaces it.
	 */
	private UZModuleContext shareContext;

	
	@Override
	public void onApplicationCreate(Context context, AppInfo injectedAppInfo) {
		super.onApplicationCreate(context, injectedAppInfo);
		// Image loading is configured at application start, so image requests do not depend on
		// jsmethod_initImageLoader having been called.
		init(context);
	}
	@Override
	public void onActivityFinish(Activity activity, AppInfo injectedAppInfo) {
		super.onActivityFinish(activity, injectedAppInfo);
	}

	/**
	 * The configuration matches jsmethod_initImageLoader; Md5FileNameGenerator names each disk
	 * cache file by an MD5 hash of the image URI.
	 */
	public void init(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// 2 Mb
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(20 * 1024 * 1024)
				// 20 Mb
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context,5 * 1000, 30 * 1000))
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	public UZModuleContext getShareContext() {
		return shareContext;
	}
	

	public void setShareContext(UZModuleContext shareContext) {
		this.shareContext = shareContext;
	}


}
