// Stand-in for the Tencent QQ open SDK (tauth): the listener a share reports to.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
