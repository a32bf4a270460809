/*
 * Presenter contract for the poster screen: loads data, switches the background and goods content
 * by index, builds the QR bitmap and share image, then shares.
 */
package com.syverio.zhihuiyuntian.mvp;

import android.graphics.Bitmap;

/**
 * 海报页面的 presenter 接口，T 为页面数据的类型
 */
public interface IPresenterController<T> {

    void loadData();

    void setTGType(int type);

    void setMainBg(int index);

    void setGoodsContent(int index);

    Bitmap createErWeiMa(String content, int widthAndHeight, String errorLevel, int margin);

    void createShareImg();

    void share(int tag, String type);
}
