// Stand-in for the QQ open SDK token (QQToken): no QQ sign-in happens here, so it holds nothing.
package com.tencent.connect.auth;

public class QQToken {
}
