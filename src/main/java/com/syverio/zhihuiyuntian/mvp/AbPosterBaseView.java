/*
 * Base activity for poster screens. It fixes the QR code size and turns the goods and title
 * methods of IPosterMainView into no-ops, leaving the other view methods to subclasses.
 */
package com.syverio.zhihuiyuntian.mvp;

import android.app.Activity;
import android.text.SpannableString;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 海报页面的基类；自定义海报没有商品和标题图，相应方法不做处理
 */
public abstract class AbPosterBaseView extends Activity implements IPosterMainView {

    /** 布局中二维码的宽高（dp） */
    private static final int ERWEIMA_WIDTH_DP = 90;

    @Override
    public int getErWeiMaDefWidth() {
        // Converts 90 dp to pixels by screen density and truncates, e.g. density 2.75 gives 247.5,
        // returned as 247.
        return (int) (ERWEIMA_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setTitleImg(String nameUrl, DisplayImageOptions options) {
    }

    @Override
    public void setGoodsPart(String imgUrl, DisplayImageOptions options, String nowPriceT, SpannableString oldPriceT) {
    }

    @Override
    public void hideGoodsPart(boolean isHide) {
    }

    @Override
    public void hideTitlePart(boolean isHide) {
    }

    @Override
    public void setGoodsImgSize(boolean showStatusBar) {
    }
}
