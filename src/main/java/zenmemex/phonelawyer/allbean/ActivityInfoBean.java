/*
 * Holds the server's notice or activity answer: the outer object carries the base state and
 * message, and its data field is another ActivityInfoBean holding the notice and the image list.
 * Notice tells what to show and where a tap leads, and gotoList chooses between a list and a
 * detail page. Image gives one picture URL with its sort value.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * Server answer with the current notice or activity: what it shows, where it leads and its images.
 */
public class ActivityInfoBean extends BaseBean {
    /**
     * Same type nested one level down, so getData().getNotice() reaches the notice inside the
     * answer's data.
     */
    private ActivityInfoBean data;
    private Notice notice;
    private List<Image> imgList;

    public ActivityInfoBean getData() {
        return data;
    }

    public Notice getNotice() {
        return notice;
    }

    public List<Image> getImgList() {
        return imgList;
    }

    public static class Notice implements Serializable {
        private int type;
        private String id;
        private String content;
        private boolean jump;
        private String resId;
        private int resType;
        private String link;
        private int dataType;
        private String name;

        public int getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public boolean isJump() {
            return jump;
        }

        public String getResId() {
            return resId;
        }

        public int getResType() {
            return resType;
        }

        public String getLink() {
            return link;
        }

        public int getDataType() {
            return dataType;
        }

        public String getName() {
            return name;
        }

        /** A notice with no resource goes to the list of its type instead of a detail page. */
        public boolean gotoList() {
            // A null or empty resId both count as no resource and lead to the list; any other
            // text, however short, leads to the detail page.
            return resId == null || resId.isEmpty();
        }
    }

    public static class Image implements Serializable {
        private String imgUrl;
        private int sort;

        public String getImgUrl() {
            return imgUrl;
        }

        public int getSort() {
            return sort;
        }
    }
}
