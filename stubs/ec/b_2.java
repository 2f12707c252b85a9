// Stand-in for the QQ open SDK auth object (QQAuth, imported under its shrunk name ec.b_2): no QQ sign-in happens here, so it holds nothing.
package ec;

public class b_2 {
}
