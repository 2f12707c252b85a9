// Stand-in for the QQ open SDK result callback (IUiListener).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(int code, String message);

    void onCancel();
}
