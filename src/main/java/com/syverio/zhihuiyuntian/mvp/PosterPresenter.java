/*
 * Reads poster options and JSON data from a module context and drives a poster view: title bar,
 * status bar, share buttons, background, avatar, caption, goods card and a QR code. The
 * constructor takes the context from the model once; loadData reads every option from it and
 * stores the background and item arrays in fields. setMainBg and setGoodsContent index those
 * fields by wrapping modulo their length, so they do nothing until loadData has filled them.
 * createShareImg captures the share view at screen size, and share reports the result back through
 * the same context. The QR error level and screenshot file settings are written into static fields
 * of the utility classes, so they also affect later calls made elsewhere.
 */
package com.syverio.zhihuiyuntian.mvp;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syverio.zhihuiyuntian.util.ErWeiMaBitmaUtil;
import com.syverio.zhihuiyuntian.util.ScreenshotUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosterPresenter implements IPresenterController<UZModuleContext> {

	private IPosterMainView view;
	private IModelData<UZModuleContext> modelData;
	/**
	 * Context of the call that opened the poster; loadData and createShareImg read options from it
	 * and share answers it.
	 */
	private UZModuleContext shareBack;

	public static final int TITLE_BAR_THEME_WHITE = 0;
	public static final int TITLE_BAR_THEME_BLACK = 1;

	/**
	 * Selectors for getOptions, one per kind of image, each choosing its own placeholder and
	 * corner style.
	 */
	private static final int ALLMAIN_BACK_IMG_LOAD = 2;
	private static final int GOODS_IMG_LOAD = 4;

	private static final int USER_ICON_IMG_LOAD = 3;

	/**
	 * Only TUIGUANG_TYPE_SELF changes anything in setTGType, by hiding the goods and title parts.
	 */
	public static final int TUIGUANG_TYPE_SELF = 0;
	public static final int TUIGUANG_TYPE_POSTER = 1;

	/**
	 * Both arrays stay null until loadData runs, or when the data lacks the key.
	 */
	private JSONArray items = null;
	private JSONArray bgArray = null;

	public PosterPresenter(IPosterMainView view, IModelData<UZModuleContext> modelData) {
		this.view = view;
		this.modelData = modelData;
		this.shareBack = this.modelData.getDataContext();
	}

	@Override
	public void loadData() {
		if (shareBack != null) {
			boolean hideStatusBar = shareBack.optBoolean("hideStatusBar", false);
			String titleBarColor = shareBack.optString("titleBarColor");
			boolean hideQQ = shareBack.optBoolean("hideQQ", false);
			boolean hideXL = shareBack.optBoolean("hideXL", false);
			String fileName = shareBack.optString("fileName");
			String erWeiMaErrorL = shareBack.optString("erWeiMaErrorL", "H");
			boolean isCreateFile = shareBack.optBoolean("isCreateFile", false);
			int titleTheme = shareBack.optInt("titleTheme", TITLE_BAR_THEME_WHITE);
			int erWeiMaMargin = shareBack.optInt("erWeiMaMargin", 1);

			// The default size adds the margin on both sides to the view's default, e.g. a default
			// of 200 with margin 1 gives 202.
			int erWeiMaWidth = shareBack.optInt("erWeiMaWidth", view.getErWeiMaDefWidth() + (erWeiMaMargin * 2));

			// This is a static setting, so it stays in effect for later screenshots until another
			// loadData changes it.
			ScreenshotUtil.isCreateFile = isCreateFile;

			if (!TextUtils.isEmpty(fileName)) {
				ScreenshotUtil.setFileName(fileName);
			}

			// Only the black theme triggers a call; any other value leaves the view's current
			// theme as it is.
			if (titleTheme == TITLE_BAR_THEME_BLACK) {
				this.view.setTitleBarTheme(TITLE_BAR_THEME_BLACK);
			}

			if (!TextUtils.isEmpty(titleBarColor)) {
				// Color.parseColor accepts forms such as "#RRGGBB" and throws
				// IllegalArgumentException on text it cannot parse.
				this.view.setTitleBarBackColor(Color.parseColor(titleBarColor));
			}

			if (!hideStatusBar) {
				this.view.showStatusBar();
			}

			if (hideQQ) {
				this.view.hideQQShare(true);
			}

			if (hideXL) {
				this.view.hideXLShare();
			}

			view.setGoodsImgSize(!hideStatusBar);

			// Missing data is replaced by an empty object, so the lookups below return empty
			// values instead of failing.
			JSONObject data = this.shareBack.optJSONObject("data");
			if (data == null) {
				data = new JSONObject();
			}

			String userIconUrl = data.optString("avatar");

			String backImgUrl = "";

			// The "backgroud" key may hold one URL or an array of URLs; when it is an array,
			// backImgUrl stays empty and the array branches below decide.
			bgArray = data.optJSONArray("backgroud");

			if (bgArray == null) {

				backImgUrl = data.optString("backgroud");
			}

			String infoTalk = data.optString("info");
			String erWeiMaEx = data.optString("qrcode");

			String appNameUrl = data.optString("title");

			// A single URL wins. An array of two or more shows the change hint, a one-element
			// array hides it, and an empty array or no value sets no background.
			if (!TextUtils.isEmpty(backImgUrl)) {
				view.setBackGround(backImgUrl, getOptions(ALLMAIN_BACK_IMG_LOAD));
			} else if (bgArray != null && bgArray.length() > 1) {
				view.hideChangeHint(false);
				setMainBg(0);

			} else if (bgArray != null && bgArray.length() == 1) {
				view.hideChangeHint(true);
				setMainBg(0);
			}

			if (!TextUtils.isEmpty(appNameUrl)) {
				view.setTitleImg(appNameUrl, getOptions(GOODS_IMG_LOAD));
			}

			if (!TextUtils.isEmpty(infoTalk)) {
				this.view.setUserTalk(infoTalk);
			} else {
				this.view.hideUserTalk(true);
			}

			if (!TextUtils.isEmpty(userIconUrl)) {
				this.view.setUserIcon(userIconUrl, getOptions(USER_ICON_IMG_LOAD));
			} else {

				this.view.hideUserIcon(true);
				this.view.hideUserTalk(true);

			}

			// createErWeiMa returns null when encoding fails, and that null is passed to
			// showErWeiMa as is.
			this.view.showErWeiMa(createErWeiMa(erWeiMaEx, erWeiMaWidth, erWeiMaErrorL, erWeiMaMargin));

			items = data.optJSONArray("item");

			// No items hides the goods and title parts. Exactly one item hides the change hint,
			// overriding the hint shown above for several backgrounds.
			if (items == null || items.length() < 1) {
				setTGType(TUIGUANG_TYPE_SELF);
			} else if(items.length() == 1) {
				view.hideChangeHint(true);
			}

			// When there are no items, setGoodsContent does nothing.
			setGoodsContent(0);

		}

	}

	@Override
	public void setTGType(int type) {

		if (type == TUIGUANG_TYPE_SELF) {
			view.hideGoodsPart(true);
			view.hideTitlePart(true);

		}

	}

	@Override
	public void setMainBg(int index) {
		if (bgArray != null) {
			// The index wraps so callers can keep incrementing it: with 3 URLs, index 4 selects
			// entry 1. Empty strings leave the current background.
			int currentIndex = index % bgArray.length();
			try {
				String imgurl = bgArray.get(currentIndex).toString();
				if (!TextUtils.isEmpty(imgurl)) {
					view.setBackGround(imgurl, getOptions(ALLMAIN_BACK_IMG_LOAD));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setGoodsContent(int index) {
		if (items != null && items.length() > 0) {
			// Same wrapping as setMainBg; the length check keeps the modulo away from zero.
			int currentIndex = index % items.length();

			try {
				// getJSONObject throws when the entry is not an object; the trace is printed and
				// the view stays unchanged.
				JSONObject item = items.getJSONObject(currentIndex);
				setContent(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}



	@Override
	public Bitmap createErWeiMa(String content, int widthAndHeight, String errorLevel, int margin) {
		Bitmap qrcodeBitmap = null;
		try {
			// The level has to be set before createQRCode, because it reaches the encoder through
			// a static field of ErWeiMaBitmaUtil, not as an argument.
			setErrorCorrectionLevel(errorLevel);
			qrcodeBitmap = ErWeiMaBitmaUtil.createQRCode(content, widthAndHeight, margin);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return qrcodeBitmap;
	}

	@Override
	public void createShareImg() {
		// The view is cast to Activity here, so only an Activity view can take the screenshot,
		// which is captured at full screen pixel size.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) this.view).getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		// An imgSavePath extra, put on the intent by APIModuleCreatePoster, overrides the save
		// path; an empty one keeps the previous path.
		if (!TextUtils.isEmpty(((Activity) this.view).getIntent().getStringExtra("imgSavePath"))) {
			ScreenshotUtil.setFile_savePath(((Activity) this.view).getIntent().getStringExtra("imgSavePath"));
		}

		if (this.shareBack.optBoolean("showLoading", false)) {
			ScreenshotUtil.getBitmapByViewWithLoading((Activity) this.view, this.view.getShareView(), width, height);
		} else {
			ScreenshotUtil.getBitmapByView((Activity) this.view, this.view.getShareView(), width, height);
		}
	}

	@Override
	public void share(int tag,String type) {

		JSONObject ret = new JSONObject();
		// The payload carries the status code, the channel name and the saved screenshot path;
		// without a context nothing is sent.
		if (this.shareBack != null) {
			try {
				ret.put("status", tag);
				ret.put("type", type);
				ret.put("imgUri", ScreenshotUtil.getPathfile());
				shareBack.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void setContent(JSONObject item) {
		if (item != null) {
			// A missing price still yields the bare prefix. The strikethrough starts at index 2,
			// after the two prefix characters, so "原价¥99" strikes "¥99".
			String yuanjia = "原价¥" + item.optString("price");
			String xianjia = "¥" + item.optString("discount_price");
			String imgurl = item.optString("img");
			// Items without an image URL leave the goods part as it was.
			if (!TextUtils.isEmpty(imgurl)) {
				SpannableString yj = new SpannableString(yuanjia);
				yj.setSpan(new StrikethroughSpan(), 2, yuanjia.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				view.setGoodsPart(imgurl, getOptions(GOODS_IMG_LOAD), xianjia, yj);
			}

		}
	}




	/**
	 * Unknown or empty levels fall back to H, the same level loadData uses by default.
	 */
	private void setErrorCorrectionLevel(String level) {

		ErrorCorrectionLevel errorCorrectionLevel;

		if (TextUtils.equals("L", level)) {
			errorCorrectionLevel = ErrorCorrectionLevel.L;
		} else if (TextUtils.equals("M", level)) {
			errorCorrectionLevel = ErrorCorrectionLevel.M;
		} else if (TextUtils.equals("Q", level)) {
			errorCorrectionLevel = ErrorCorrectionLevel.Q;
		} else if (TextUtils.equals("H", level)) {
			errorCorrectionLevel = ErrorCorrectionLevel.H;
		} else {
			errorCorrectionLevel = ErrorCorrectionLevel.H;
		}

		ErWeiMaBitmaUtil.errorCorrectionLevel = errorCorrectionLevel;
	}

	/**
	 * Each call builds a new options object, and an unknown type returns null. All three decode as
	 * RGB_565, which has no alpha channel and uses half the memory of ARGB_8888.
	 */
	private DisplayImageOptions getOptions(int type) {

		DisplayImageOptions options = null;

		if (type == ALLMAIN_BACK_IMG_LOAD) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(UZResourcesIDFinder.getResDrawableID("poster_main_sharebg")).showImageForEmptyUri(UZResourcesIDFinder.getResDrawableID("poster_main_sharebg")).showImageOnFail(UZResourcesIDFinder.getResDrawableID("poster_main_sharebg")).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
		} else if (type == GOODS_IMG_LOAD) {
			// Goods images have no placeholder and get corners rounded with radius 10.
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(10)).build();

		} else if (type == USER_ICON_IMG_LOAD) {
			// The radius of 360 rounds the avatar as far as its size allows, with a default icon
			// for loading, empty and failed cases.
			options = new DisplayImageOptions.Builder().showImageOnLoading(UZResourcesIDFinder.getResDrawableID("poster_user_icon_def")).showImageForEmptyUri(UZResourcesIDFinder.getResDrawableID("poster_user_icon_def")).showImageOnFail(UZResourcesIDFinder.getResDrawableID("poster_user_icon_def")).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(360)).build();
		}

		return options;
	}
	
	
	/**
	 * Reads the host app's label from the package manager through the view's Activity.
	 */
	public String getApplicationName() {
	    PackageManager packageManager = null;
	    ApplicationInfo applicationInfo = null;
	    try {
	        packageManager =  ((Activity) this.view).getApplicationContext().getPackageManager();
	        applicationInfo = packageManager.getApplicationInfo(((Activity) this.view).getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	       
	    }
	    String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
	    return applicationName;
	}
}
