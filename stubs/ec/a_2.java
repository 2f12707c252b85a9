// Stand-in for the QQ open SDK token (QQToken, imported under its shrunk name ec.a_2): no QQ sign-in happens here, so it holds nothing.
package ec;

public class a_2 {
}
