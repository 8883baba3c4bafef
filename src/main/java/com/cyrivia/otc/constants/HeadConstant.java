/*
 * Holds one string constant naming the head image file.
 */
package com.cyrivia.otc.constants;

public class HeadConstant {
    //头像文件名
    public static final String HEAD_IMAGE_NAME = "yizhi_head_image";
}
