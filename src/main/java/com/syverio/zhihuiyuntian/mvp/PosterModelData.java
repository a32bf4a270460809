/*
 * Gives the poster screen its data context by reading the UZModuleContext held by
 * APIModuleCreatePoster's static application field.
 */
package com.syverio.zhihuiyuntian.mvp;

import com.syverio.zhihuiyuntian.postermvp.APIModuleCreatePoster;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * 海报页面的数据：tuiGuang 留下的调用
 */
public class PosterModelData implements IModelData<UZModuleContext> {

    @Override
    public UZModuleContext getDataContext() {
        // Reads the field on each call, so the result is whatever context is stored at that
        // moment.
        return APIModuleCreatePoster.application.getShareContext();
    }
}
