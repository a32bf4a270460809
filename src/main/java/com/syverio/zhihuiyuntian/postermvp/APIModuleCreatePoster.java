/*
 * Exposes two methods that the hosting web view can call: one opens a poster screen, the other
 * configures the shared image loader. jsmethod_tuiGuang keeps the calling context both in this
 * module and in the static PosterApplication, so later results can be sent back to it.
 * onActivityResult maps result codes for request 20000 to a status and channel name and answers
 * that stored context.
 */
package com.syverio.zhihuiyuntian.postermvp;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.syverio.zhihuiyuntian.util.ScreenshotUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 插件对外方法就在这里
 **/
public class APIModuleCreatePoster extends UZModule {

	private UZModuleContext shareContext;
	/**
	 * Static and created here, so every instance of this module shares it; jsmethod_tuiGuang
	 * stores each call's context in it.
	 */
	public static PosterApplication application = new PosterApplication();

	public APIModuleCreatePoster(UZWebView webView) {
		super(webView);
	}

	/**
	 * 打开海报页面；有商品且类型为 normal 时用商品海报，否则用自定义海报
	 **/
	public void jsmethod_tuiGuang(UZModuleContext moduleContext) {
		this.shareContext = moduleContext;
		application.setShareContext(moduleContext);
		String posterType = moduleContext.optString("posterType");
		JSONObject data = moduleContext.optJSONObject("data");
		JSONArray items = data == null ? null : data.optJSONArray("item");
		Intent intent = new Intent();
		// The save path travels as an intent extra, which PosterPresenter.createShareImg reads
		// back.
		intent.putExtra("imgSavePath", makeRealPath(moduleContext.optString("imgSavePath")));

		// An empty or "normal" posterType with at least one item opens PosterMainActivity; every
		// other case opens PosterSelfMainActivity.
		if (TextUtils.isEmpty(posterType) || TextUtils.equals("normal", posterType)) {
			if (items != null && items.length() >= 1) {
				intent.setClass(mContext, PosterMainActivity.class);
			} else {
				intent.setClass(mContext, PosterSelfMainActivity.class);
			}
		} else {
			intent.setClass(mContext, PosterSelfMainActivity.class);
		}

		this.startActivity(intent);

	}

	public void jsmethod_initImageLoader(UZModuleContext moduleContext) {

		// Same settings as PosterApplication.init: 3 threads, a 2 MB memory cache, a 20 MB and
		// 100-file disk cache, LIFO order so the newest request loads first, and timeouts of 5 s
		// to connect and 30 s to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).memoryCacheExtraOptions(480, 800)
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
						new BaseImageDownloader(mContext,5 * 1000, 30 * 1000))
				.writeDebugLogs()
				.build();
		// If the loader was already initialised, for example by PosterApplication, ImageLoader
		// keeps that earlier configuration.
		ImageLoader.getInstance().init(config);
		moduleContext.interrupt();
	}

	/**
	 * Sends the same payload as PosterPresenter.share; nothing is sent when no context is held.
	 */
	private void callBackJs(int tag, String type, @Nullable UZModuleContext uzModuleContext) {
		JSONObject ret = new JSONObject();
		if (uzModuleContext != null) {
			try {
				ret.put("status", tag);
				ret.put("type", type);
				ret.put("imgUri", ScreenshotUtil.getPathfile());
				uzModuleContext.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 20000 is handled. Result codes 20001 to 20004 map to statuses 1 to 4 and
		// their channel names, and other codes are ignored.
		if (20000 == requestCode) {
			if (shareContext != null) {
				switch (resultCode) {
					case 20001:
						callBackJs(1, "qq", shareContext);
						break;
					case 20002:
						callBackJs(2, "qzone", shareContext);
						break;
					case 20003:
						callBackJs(3, "wechat", shareContext);
						break;
					case 20004:
						callBackJs(4, "friend", shareContext);
						break;

					default:
						break;
				}

			}

		}

	}

}
