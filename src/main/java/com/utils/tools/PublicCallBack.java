/*
 * A one-method callback that hands a result back as a plain Object.
 */
package com.utils.tools;

public interface PublicCallBack {
    void callBack(Object obj);
}
