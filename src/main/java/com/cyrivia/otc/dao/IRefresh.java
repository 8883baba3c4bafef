/*
 * Single-method interface for asking an implementer to refresh its UI.
 */
package com.cyrivia.otc.dao;

/*
刷新ＵＩ
 */
public interface IRefresh {
    void refreshUI();
}
