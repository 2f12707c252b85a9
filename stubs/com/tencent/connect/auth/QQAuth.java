// Stand-in for the QQ open SDK auth object (QQAuth): no QQ sign-in happens here, so it holds nothing.
package com.tencent.connect.auth;

public class QQAuth {
}
