/*
 * Shows a goods poster that the user can page through and share, acting as the view side of a
 * presenter. onCreate inflates the layout and builds a PosterPresenter over a PosterModelData.
 * initView then binds the views, wires the share panel, calls presenter.loadData and attaches the
 * click listeners. The presenter pushes content back through the overridden setters: background,
 * title bar look, goods image and prices, QR bitmap, avatar, text and visibility toggles. Taps on
 * the goods image or the change hint move to the next goods, the share button opens the share
 * panel, and each share row checks that its target app is installed before handing off to
 * presenter.share.
 */
package com.syverio.zhihuiyuntian.postermvp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syverio.zhihuiyuntian.mvp.AbPosterBaseView;
import com.syverio.zhihuiyuntian.mvp.IPresenterController;
import com.syverio.zhihuiyuntian.mvp.PosterModelData;
import com.syverio.zhihuiyuntian.mvp.PosterPresenter;
import com.syverio.zhihuiyuntian.util.CommonUtil;
import com.syverio.zhihuiyuntian.util.ViewBackgroundAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.List;

public class PosterMainActivity extends AbPosterBaseView {
    private TextView nowPrice;
    private TextView price;
    private ImageView appName;
    private TextView userTalk;
    private ImageView erWeiMa;
    private ImageView goodsImg;
    private ImageView userIcon;
    private LinearLayout allMain;
    private RelativeLayout shareWin;
    private RelativeLayout titleBar;
    private ImageView shareImg;
    private ImageView backImg;
    private TextView titleTv;
    private LinearLayout changeImg;
    private LinearLayout priceInfo;

    //标题栏按钮、商品图和更换提示的点击事件（商品图和更换提示切换到下一个商品）
    private View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == UZResourcesIDFinder.getResIdID("poster_goods_img")) {
                // currentIndex only ever grows here; it goes to setGoodsContent unchanged, and no
                // bound or wrap is applied in this class. Starting from the default 0, the first
                // tap asks for goods 1.
                currentIndex++;
                presenter.setGoodsContent(currentIndex);
            } else if (id == UZResourcesIDFinder.getResIdID("poster_main_title_bar_share_img")) {
                // The share panel stays visible until the cancel entry hides it in itemsOnClick;
                // createShareImg is asked to build the share image, and getShareView hands out the
                // poster root.
                shareWin.setVisibility(View.VISIBLE);
                //生成分享视图
                presenter.createShareImg();
            } else if (id == UZResourcesIDFinder.getResIdID("poster_main_title_bar_back_img")) {
                PosterMainActivity.this.finish();
            } else if (id == UZResourcesIDFinder.getResIdID("poster_main_change_ll")) {
                currentIndex ++;
                presenter.setGoodsContent(currentIndex);
            }

        }
    };

    private LinearLayout weiXFriend;
    private LinearLayout weiXCircle;
    private LinearLayout QQFriend;
    private LinearLayout QQZone;
    private LinearLayout xinLang;
    private TextView cancelTv;
    private TextView backTv;
    /**
     * Each share row first calls isInstalled, which shows its own toast when the app is missing,
     * so a missing app simply ends the click with no share call. The int code and string key pair
     * is passed to presenter.share exactly as written in each branch.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == UZResourcesIDFinder.getResIdID("weixinghaoyou")) {
                if(isInstalled(PosterMainActivity.this,"wxFriend")) {
                    presenter.share(3, "wxFriend");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("pengyouquan")) {
                if(isInstalled(PosterMainActivity.this,"wxCircle")) {
                    presenter.share(4, "wxCircle");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("qqhaoyou")) {
                if(isInstalled(PosterMainActivity.this,"qqFriend")) {
                    presenter.share(1, "qqFriend");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("qqkongjian")) {
                if(isInstalled(PosterMainActivity.this,"qqZone")) {
                    presenter.share(2, "qqZone");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("xinlangweibo")) {
                if(isInstalled(PosterMainActivity.this,"xinLang")) {
                    presenter.share(5, "xinLang");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("share_cancle")) {
                shareWin.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Assigned through setPresenter in onCreate and null before that, so no view method may touch
     * it before onCreate has run.
     */
    private IPresenterController presenter;
    /**
     * Field default is 0; it is kept only for the lifetime of this activity instance.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UZResourcesIDFinder.getResLayoutID("poster_main"));
        // The presenter must exist before initView, because initView ends by calling
        // presenter.loadData.
        setPresenter(new PosterPresenter(this,new PosterModelData()));
        initView();
    }


    private void initView() {
        priceInfo = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("poster_price_info"));
        nowPrice = (TextView) findViewById(UZResourcesIDFinder.getResIdID("poster_now_price"));
        price = (TextView) findViewById(UZResourcesIDFinder.getResIdID("poster_price"));
        appName = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_appname"));
        userTalk = (TextView) findViewById(UZResourcesIDFinder.getResIdID("poster_edit"));
        erWeiMa = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_erweima"));
        goodsImg = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_goods_img"));
        userIcon = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_user_icon"));
        allMain = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("poster_main"));
        shareWin = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("poster_share_window"));
        titleBar = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("poster_main_title_bar"));
        shareImg = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_main_title_bar_share_img"));
        backImg = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_main_title_bar_back_img"));
        titleTv = (TextView) findViewById(UZResourcesIDFinder.getResIdID("poster_main_title_bar_title"));
        changeImg = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("poster_main_change_ll"));

        // The share-row fields are looked up before loadData, so any presenter callback made
        // during loading, such as hideQQShare or hideXLShare, finds them assigned.
        setShareWindow();
        presenter.loadData();

        setOnclickLis();
    }
    //设置焦点监听事件
    private void setOnclickLis() {
        shareImg.setOnClickListener(btnOnClick);
        backImg.setOnClickListener(btnOnClick);
        changeImg.setOnClickListener(btnOnClick);
        goodsImg.setOnClickListener(btnOnClick);
    }
    //设置分享widow的各个组件点击时间
    @Override
    public void setShareWindow(){
        weiXFriend = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("weixinghaoyou"));
        weiXCircle = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("pengyouquan"));
        QQFriend = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("qqhaoyou"));
        QQZone = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("qqkongjian"));
        xinLang = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("xinlangweibo"));
        cancelTv = (TextView) findViewById(UZResourcesIDFinder.getResIdID("share_cancle"));
        backTv = (TextView) findViewById(UZResourcesIDFinder.getResIdID("share_background"));
        //点击事件
        weiXFriend.setOnClickListener(itemsOnClick);
        weiXCircle.setOnClickListener(itemsOnClick);
        QQFriend.setOnClickListener(itemsOnClick);
        QQZone.setOnClickListener(itemsOnClick);
        xinLang.setOnClickListener(itemsOnClick);
        backTv.setOnClickListener(itemsOnClick);
        cancelTv.setOnClickListener(itemsOnClick);
    }


    /**
     * 检测分享应用是否已经安装
     * isInstalled
     */
    public  boolean isInstalled(Context context,String shareApp) {
        boolean result = true;
        String packageName = "";
        switch (shareApp){
            case "wxFriend":
            case "wxCircle":
                packageName = "com.tencent.mm";
                break;
            case "qqFriend":
                packageName = "com.tencent.mobileqq";
                break;
            case "qqZone":
                packageName = "com.qzone";
                break;
            case "xinLang":
                packageName = "com.sina.weibo";
                break;
        }
        final Intent intent = new Intent();
        intent.setPackage(packageName);

        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,0);
        if(resolveInfo.size() <= 0) {

            result = false;
            Toast.makeText(context,"未安装该应用！",Toast.LENGTH_LONG).show();
        }

        return result;
    }

    @Override
    public void setPresenter(IPresenterController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setBackGround(String imgUrl, DisplayImageOptions options) {

        // ImageLoader fetches the image and ViewBackgroundAware applies it as allMain's background
        // rather than as an image source. allMain is also the view returned by getShareView.
        ImageLoader.getInstance().displayImage(imgUrl, new ViewBackgroundAware(allMain), options);
    }

    @Override
    public void setTitleBarBackColor(int backColor) {
        titleBar.setBackgroundColor(backColor);
    }

    @Override
    public void setTitleBarTheme(int theme) {

        // A white bar gets black title text and the "_b" icons, and a black bar gets white text
        // and the "_w" icons. Any other theme value leaves the current look untouched.
        if (theme == PosterPresenter.TITLE_BAR_THEME_WHITE) {
            titleTv.setTextColor(Color.BLACK);
            backImg.setImageResource(UZResourcesIDFinder.getResDrawableID("poster_main_back_icon_b"));
            shareImg.setImageResource(UZResourcesIDFinder.getResDrawableID("poster_share_circle_b"));
        } else if (theme == PosterPresenter.TITLE_BAR_THEME_BLACK) {
            titleTv.setTextColor(Color.WHITE);
            backImg.setImageResource(UZResourcesIDFinder.getResDrawableID("poster_main_back_icon_w"));
            shareImg.setImageResource(UZResourcesIDFinder.getResDrawableID("poster_share_circle_w"));
        }

    }

    @Override
    public void setTitleImg(String nameUrl, DisplayImageOptions options) {
        // A null or empty URL skips the load, so appName keeps whatever it showed before.
        if (!TextUtils.isEmpty(nameUrl)) {
            ImageLoader.getInstance().displayImage(nameUrl, appName, options);
        }
    }

    @Override
    public void showErWeiMa(Bitmap bitmap) {

        // A null bitmap is ignored and the previously shown QR image stays.
        if (bitmap != null) {
            erWeiMa.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setGoodsPart(String imgUrl, DisplayImageOptions options, String nowPriceT, SpannableString oldPriceT) {
        // The old price arrives as a SpannableString, so any spans the presenter put on it are
        // kept. The current price is plain text.
        price.setText(oldPriceT);
        nowPrice.setText(nowPriceT);
        ImageLoader.getInstance().displayImage(imgUrl, goodsImg, options);
    }

    @Override
    public void setUserIcon(String imgUrl, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imgUrl, userIcon, options);
    }

    @Override
    public void setUserTalk(String content) {

        userTalk.setText(content);
    }

    @Override
    public View getShareView() {

        return allMain;
    }

    @Override
    public void showStatusBar() {
        CommonUtil.cancelFullScreen(this);
    }

    @Override
    public void hideChangeHint(boolean isHide) {

        // Uses GONE, so the hint's space collapses. hideGoodsPart and hideTitlePart use INVISIBLE
        // instead, which keeps their space and holds the layout of the poster steady.
        changeImg.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hideGoodsPart(boolean isHide) {
        goodsImg.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
        priceInfo.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    public void hideTitlePart(boolean isHide) {

        appName.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    public void hideQQShare(boolean isHide) {
        QQFriend.setVisibility(isHide ? View.GONE : View.VISIBLE);
        QQZone.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hideXLShare() {
        // Hides the row only; this class has no call that makes it visible again.
        xinLang.setVisibility(View.GONE);
    }

    @Override
    public void hideUserIcon(boolean isHide) {

        userIcon.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hideUserTalk(boolean isHide) {

        userTalk.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setGoodsImgSize(boolean showStatusBar) {

        // Sizes come from the full display metrics. Example for 1080x1920: the goods image is
        // 1920*0.372=714 px tall with the status bar, or 1920*0.380=729 px without it, and
        // 1080*2/3=720 px wide. The multiply happens before the divide, so integer math stays
        // exact here.
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）

        // The cast needs goodsImg and priceInfo to sit in a FrameLayout parent; any other parent
        // type throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) goodsImg.getLayoutParams();
        if (showStatusBar) {
            params.height = (int) (height * 0.372);
        } else {
            params.height = (int) (height * 0.380);

        }

        params.width = width * 2 / 3;
        goodsImg.setLayoutParams(params);

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) priceInfo.getLayoutParams();
        params1.leftMargin = (int) (width * 0.05);
        if (showStatusBar) {
            // The price block's top is aligned with the goods image's top margin plus part of the
            // image's top padding. With a padding of 10 px, the status-bar case adds 10/2=5 and
            // the full-screen case adds 10*3/5=6.
            params1.topMargin = params.topMargin + goodsImg.getPaddingTop() / 2;
        } else {
            params1.topMargin = params.topMargin + goodsImg.getPaddingTop() * 3 / 5;
        }
        params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params1.height = (int) (width * 0.19);

        priceInfo.setPadding(2, (int) (params1.height * 0.26), 2, 2);
        priceInfo.setLayoutParams(params1);

    }

}
