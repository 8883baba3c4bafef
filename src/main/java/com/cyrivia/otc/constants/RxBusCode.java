/*
 * Integer codes that tag RxBus messages so that a receiver can tell them apart. Each value is
 * distinct, and they run from 10001 to 10005.
 */
package com.cyrivia.otc.constants;

/**
* RxBus 标识码
*
* */
public class RxBusCode {
    public static final int RX_BUS_CODE_HEAD_IMAGE_URI = 10001; //头像URI
    public static final int RX_BUS_CODE_GANKIO_PARENT_FAB_CLICK = 10002; //父fragment悬浮按钮点击
    public static final int RX_BUS_CODE_GANKIO_CUSTOM_TYPE = 10003;  //GankIO定制类型
    public static final int RX_BUS_CODE_GANKIO_WELFARE_TYPE = 10004; //GankIO福利类型
    public static final int RX_BUS_CODE_GANKIO_SELECT_TO_CHILD = 10005; //GankIO选择结果传给子fragment
}
