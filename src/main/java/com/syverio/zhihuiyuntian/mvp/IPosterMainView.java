/*
 * View side of the poster screen. It gets its presenter through setPresenter, and calls then set
 * the title bar, background, user talk and icon, QR bitmap and goods section, or hide the optional
 * parts. getShareView hands back the view used for sharing.
 */
package com.syverio.zhihuiyuntian.mvp;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 海报页面的视图接口，由 PosterPresenter 调用
 */
public interface IPosterMainView {

    void setPresenter(IPresenterController presenter);

    void setShareWindow();

    /**
     * The QR bitmap's side in pixels; AbPosterBaseView returns 90 dp scaled by screen density.
     */
    int getErWeiMaDefWidth();

    void setTitleBarTheme(int theme);

    void setTitleBarBackColor(int backColor);

    void showStatusBar();

    void hideQQShare(boolean isHide);

    void hideXLShare();

    void setGoodsImgSize(boolean showStatusBar);

    /**
     * Images are given as URLs together with universal-image-loader DisplayImageOptions that
     * control how they load.
     */
    void setBackGround(String imgUrl, DisplayImageOptions options);

    void hideChangeHint(boolean isHide);

    void setTitleImg(String nameUrl, DisplayImageOptions options);

    void setUserTalk(String content);

    void hideUserTalk(boolean isHide);

    void setUserIcon(String imgUrl, DisplayImageOptions options);

    void hideUserIcon(boolean isHide);

    void showErWeiMa(Bitmap bitmap);

    void hideGoodsPart(boolean isHide);

    void hideTitlePart(boolean isHide);

    void setGoodsPart(String imgUrl, DisplayImageOptions options, String nowPriceT, SpannableString oldPriceT);

    View getShareView();
}
