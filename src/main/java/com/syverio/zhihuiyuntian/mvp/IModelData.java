/*
 * A generic source of one context object of type T.
 */
package com.syverio.zhihuiyuntian.mvp;

public interface IModelData<T> {

    T getDataContext();
}
