/*
 * Shows a self-made poster with a background, avatar, text and QR code that the user can restyle
 * and share. As in the goods poster activity, onCreate inflates a layout and builds a
 * PosterPresenter over a PosterModelData. initView binds the views, wires the share panel, calls
 * presenter.loadData and attaches the listeners, and the presenter drives the view through the
 * overridden setters. The change hint asks the presenter for the next background through setMainBg
 * instead of the next goods. There is no goods image, price block or size logic. Sharing follows
 * the same install check and then presenter.share hand-off.
 */
package com.syverio.zhihuiyuntian.postermvp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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

public class PosterSelfMainActivity extends AbPosterBaseView{

    private TextView userTalk;
    private ImageView erWeiMa;
    private ImageView userIcon;
    private LinearLayout allMain;
    private RelativeLayout shareWin;
    private RelativeLayout titleBar;
    private ImageView shareImg;
    private ImageView backImg;
    private TextView titleTv;
    private LinearLayout changeImg;

    /**
     * Null until setPresenter runs in onCreate; initView relies on it already being set.
     */
    private IPresenterController presenter;
    /**
     * Starts at 0, so the first tap on the change hint requests background 1. It is never reset or
     * bounded here.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UZResourcesIDFinder.getResLayoutID("poster_self_main"));
        // The presenter is created before initView because initView calls presenter.loadData.
        setPresenter(new PosterPresenter(this,new PosterModelData()));
        initView();
    }

    //主界面初始化
    private void initView() {

        userTalk = (TextView) findViewById(UZResourcesIDFinder.getResIdID("poster_self_edit"));
        erWeiMa = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_self_erweima"));
        userIcon = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_self_user_icon"));
        allMain = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("poster_self_main"));
        shareWin = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("poster_self_share_window"));
        // The title bar ids share their names with the goods poster layout, so both activities'
        // btnOnClick match the same share and back ids.
        titleBar = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("poster_main_title_bar"));
        shareImg = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_main_title_bar_share_img"));
        backImg = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("poster_main_title_bar_back_img"));
        titleTv = (TextView) findViewById(UZResourcesIDFinder.getResIdID("poster_main_title_bar_title"));
        changeImg = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("poster_self_main_change_ll"));

        // The share rows are bound before loadData, so presenter callbacks such as hideQQShare or
        // hideXLShare find the fields assigned.
        setShareWindow();
        presenter.loadData();

        setOnclickLis();
    }

    //设置焦点监听事件
    private void setOnclickLis() {

        // Only the title bar buttons and the change hint get listeners; this layout has no
        // clickable goods image.
        shareImg.setOnClickListener(btnOnClick);
        backImg.setOnClickListener(btnOnClick);
        changeImg.setOnClickListener(btnOnClick);
    }

    //设置分享widow的各个组件点击时间
    private LinearLayout weiXFriend;
    private LinearLayout weiXCircle;
    private LinearLayout QQFriend;
    private LinearLayout QQZone;
    private LinearLayout xinLang;
    private TextView cancelTv;
    private TextView backTv;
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
    public boolean isInstalled(Context context,String shareApp) {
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
            // The toast is built on this activity rather than on the context parameter; the lookup
            // itself uses the parameter.
            Toast.makeText(this,"未安装该应用！",Toast.LENGTH_LONG).show();
        }

        return result;
    }

    //标题栏按钮和更换提示的点击事件（更换提示切换到下一张背景图）
    private View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == UZResourcesIDFinder.getResIdID("poster_main_title_bar_share_img")) {
                shareWin.setVisibility(View.VISIBLE);
                presenter.createShareImg();
            } else if (id == UZResourcesIDFinder.getResIdID("poster_main_title_bar_back_img")) {
                PosterSelfMainActivity.this.finish();
            } else if (id == UZResourcesIDFinder.getResIdID("poster_self_main_change_ll")) {
                // The incremented value is passed unchanged to setMainBg, and the presenter picks
                // the background from it.
                currentIndex ++;
                presenter.setMainBg(currentIndex);
            }

        }
    };

    /**
     * A missing app ends the click after the toast from isInstalled, with no share call. Each row
     * passes its own fixed code and key to presenter.share.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == UZResourcesIDFinder.getResIdID("weixinghaoyou")) {
                if(isInstalled(PosterSelfMainActivity.this,"wxFriend")) {
                    presenter.share(3, "wxFriend");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("pengyouquan")) {
                if(isInstalled(PosterSelfMainActivity.this,"wxCircle")) {
                    presenter.share(4, "wxCircle");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("qqhaoyou")) {
                if(isInstalled(PosterSelfMainActivity.this,"qqFriend")) {
                    presenter.share(1, "qqFriend");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("qqkongjian")) {
                if(isInstalled(PosterSelfMainActivity.this,"qqZone")) {
                    presenter.share(2, "qqZone");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("xinlangweibo")) {
                if(isInstalled(PosterSelfMainActivity.this,"xinLang")) {
                    presenter.share(5, "xinLang");
                }
            } else if (id == UZResourcesIDFinder.getResIdID("share_cancle")) {
                shareWin.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void setPresenter(IPresenterController presenter) {
        this.presenter = presenter;
    }

    //设置背景图，ImageLoader.getInstance().displayImage()具体使用的view根据个人自定义
    @Override
    public void setBackGround(String imgUrl, DisplayImageOptions options) {

        // The image is set as allMain's background, and getShareView returns that same view.
        ImageLoader.getInstance().displayImage(imgUrl, new ViewBackgroundAware(allMain), options);
    }
    //设置titlebar的整体颜色
    @Override
    public void setTitleBarBackColor(int backColor) {
        titleBar.setBackgroundColor(backColor);
    }
    //设置titlebar分享和返回按钮的主题
    @Override
    public void setTitleBarTheme(int theme){

        // White theme gets black text with the "_b" icons, black theme gets white text with the
        // "_w" icons, and other values change nothing.
        if(theme == PosterPresenter.TITLE_BAR_THEME_WHITE){
            titleTv.setTextColor(Color.BLACK);
            backImg.setImageResource(UZResourcesIDFinder.getResDrawableID("poster_main_back_icon_b"));
            shareImg.setImageResource(UZResourcesIDFinder.getResDrawableID("poster_share_circle_b"));
        }else if(theme == PosterPresenter.TITLE_BAR_THEME_BLACK){
            titleTv.setTextColor(Color.WHITE);
            backImg.setImageResource(UZResourcesIDFinder.getResDrawableID("poster_main_back_icon_w"));
            shareImg.setImageResource(UZResourcesIDFinder.getResDrawableID("poster_share_circle_w"));
        }

    }

    //展示二维码
    @Override
    public void showErWeiMa(Bitmap bitmap){

        // A null bitmap leaves the previous QR image in place.
        if(bitmap != null){
            erWeiMa.setImageBitmap(bitmap);
        }

    }

    //设置头像
    @Override
    public void setUserIcon(String imgUrl, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imgUrl, userIcon, options);
    }
    //设置文案
    @Override
    public void setUserTalk(String content) {

        userTalk.setText(content);
    }

    //获取截图的View
    @Override
    public View getShareView() {

        return allMain;
    }

    //显示状态栏
    @Override
    public void showStatusBar(){
            // Delegates to CommonUtil.cancelFullScreen with this activity.
            CommonUtil.cancelFullScreen(this);
    }
    //隐藏和显示指示更换背景图
    @Override
    public void hideChangeHint(boolean isHide) {

        changeImg.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    //设置显示和不现实分享的qq功能
    @Override
    public void hideQQShare(boolean isHide){
        // Both rows toggle together; GONE removes their space from the share panel.
        QQFriend.setVisibility(isHide ? View.GONE : View.VISIBLE);
        QQZone.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    //设置显示和不现实分享的新浪功能
    @Override
    public void hideXLShare(){
        // One-way: nothing in this class shows the row again.
        xinLang.setVisibility(View.GONE);
    }
    //设置头像的显示和隐藏
    @Override
    public void hideUserIcon(boolean isHide) {

        userIcon.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }
    //设置文案的显示和隐藏
    @Override
    public void hideUserTalk(boolean isHide) {

        userTalk.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

}
