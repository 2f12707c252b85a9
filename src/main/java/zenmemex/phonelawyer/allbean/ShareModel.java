/*
 * Extends FavoriateModel with what a share needs: text, a target URL, and an image given as a
 * Bitmap, a network image URL or a resource id. getResource chooses among those image sources in a
 * fixed order and falls back to a bundled logo, so it never returns null.
 */
package zenmemex.phonelawyer.allbean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import zenmemex.phonelawyer.R;

import org.kymjs.kjframe.utils.KJLoger;

public class ShareModel extends FavoriateModel {
    private String text;
    private String targetUrl;//分享跳入地址
    private String imgUrl;//网络图片
    private int imgRes; //图标
    private Bitmap shareBitmap;
    private boolean hasDecode;//是否转码

    public int getImgRes() {
        return imgRes;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Priority is bitmap, then non-empty imgUrl, then non-zero imgRes, then R.mipmap.share_logo;
     * for example no bitmap, imgUrl "" and imgRes 0 returns the logo. The result may be a Bitmap,
     * String or Integer, hence Object.
     */
    public Object getResource() {
        if ( shareBitmap!=null){
            return shareBitmap;
        }
        if ( !TextUtils.isEmpty(imgUrl)) {
            return imgUrl;
        }
        if ( imgRes!=0){
            return imgRes;
        }
        return  R.mipmap.share_logo;
    }

    public Bitmap getShareBitmap() {
        // Logs the bitmap under the debug tag on every call.
        KJLoger.log("debug","shareBitmap="+shareBitmap);
        return shareBitmap;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getText() {
        // Null becomes an empty string, so callers never get null text.
        if (text == null){
            return "";
        }
        return text;
    }

    public boolean isHasDecode() {
        return hasDecode;
    }

    public void setHasDecode(boolean hasDecode) {
        this.hasDecode = hasDecode;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "ShareModel{" +
                "text='" + text + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", imgRes=" + imgRes +
                '}';
    }
}
