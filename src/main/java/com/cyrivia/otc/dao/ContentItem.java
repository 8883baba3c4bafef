/*
 * Declares one method for any item that can return its text content.
 */
package com.cyrivia.otc.dao;

public interface ContentItem {
    /*
    获取内容
     */
    String getContent();
}
