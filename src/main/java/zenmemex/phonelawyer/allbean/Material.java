/*
 * Models one material, such as an article, column or course, with its catalogue, audios, videos,
 * images, tags, authors and nested materials; through its nested data and material fields it also
 * serves as a server answer. Most fields are plain storage with getters and setters. The only
 * logic is the trial check: allTryRead reads trialFlag and cannotAccess negates it, so the two
 * always return opposite answers. Lists and nested objects are stored by reference and may be
 * null.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

import zenmemex.phonelawyer.customviews.Catolog;

/**
 * A material: an article, a column or a course with its audios, images and catalogue.
 */
public class Material extends BaseBean {
    /**
     * trialFlag has no setter here; left at its default of 0, it makes allTryRead false and
     * cannotAccess true.
     */
    private int trialFlag;
    private String imgUrl;
    /**
     * price and originalPrice are unparsed Strings, and nothing here compares them.
     */
    private String price;
    /**
     * columnsCatalog uses the Catolog type from the custom views package and has no setter.
     */
    private List<Catolog> columnsCatalog;
    private String columnId;
    private String id;
    private int format;
    private List<AudioEntity> audioList;
    private boolean house;
    private String categoryName;
    private String titleCn;
    private String brief;
    private boolean top;
    private List<Author> authorList;
    /**
     * subscribeCnt, count, clickCnt and trialTime are longs, while format, type and playPosition
     * are ints; trialTime has no setter and no unit given here.
     */
    private long subscribeCnt;
    private List<TagEntity> tagList;
    private String originalPrice;
    private ShowModel show;
    /**
     * playPosition is an int that callers can update; this class gives it no unit or range.
     */
    private int playPosition;
    private List<VideoEntity> videoList;
    private String summary;
    /**
     * The field is named column, but its setter is setIsColumn and its getter is isColumn; both
     * act on this same field.
     */
    private boolean column;
    private List<ImageEntity> imageList;
    private String authorName;
    private String reviseDate;
    private String publishDate;
    private String provenance;
    private int type;
    private long count;
    /**
     * materialList nests further materials of this same type, so code that walks it must be ready
     * for null lists at any level.
     */
    private List<Material> materialList;
    private String link;
    private String html;
    /**
     * data and material are both Material and are filled independently; nothing here copies their
     * values to the outer object.
     */
    private Material data;
    private Material material;
    private boolean order;
    private long trialTime;
    private String shelvesDate;
    private long clickCnt;
    private String columName;

    /**
     * Writes the column flag that isColumn reads.
     */
    public void setIsColumn(boolean isColumn) {
        this.column = isColumn;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<Catolog> getColumnsCatalog() {
        return columnsCatalog;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public List<AudioEntity> getAudioList() {
        return audioList;
    }

    public boolean isHouse() {
        return house;
    }

    public void setHouse(boolean house) {
        this.house = house;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTitleCn() {
        return titleCn;
    }

    public void setTitleCn(String titleCn) {
        this.titleCn = titleCn;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public boolean isTop() {
        return top;
    }

    public List<Author> getAuthorList() {
        return authorList;
    }

    public void setAuthorList(List<Author> authorList) {
        this.authorList = authorList;
    }

    public long getSubscribeCnt() {
        return subscribeCnt;
    }

    public List<TagEntity> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagEntity> tagList) {
        this.tagList = tagList;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public ShowModel getShow() {
        return show;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public List<VideoEntity> getVideoList() {
        return videoList;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isColumn() {
        return column;
    }

    public List<ImageEntity> getImageList() {
        return imageList;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getReviseDate() {
        return reviseDate;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getProvenance() {
        return provenance;
    }

    public void setProvenance(String provenance) {
        this.provenance = provenance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public List<Material> getMaterialList() {
        return materialList;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public Material getData() {
        return data;
    }

    public Material getMaterial() {
        return material;
    }

    public boolean isOrder() {
        return order;
    }

    public long getTrialTime() {
        return trialTime;
    }

    public String getShelvesDate() {
        return shelvesDate;
    }

    public void setShelvesDate(String shelvesDate) {
        this.shelvesDate = shelvesDate;
    }

    public long getClickCnt() {
        return clickCnt;
    }

    public void setClickCnt(long clickCnt) {
        this.clickCnt = clickCnt;
    }

    public String getColumName() {
        return columName;
    }

    public void setColumName(String columName) {
        this.columName = columName;
    }

    /** Every audio of it may be tried before buying. */
    public boolean allTryRead() {
        // Only the exact value 1 counts: trialFlag 1 returns true, while 0, 2 or any other value
        // returns false.
        return trialFlag == 1;
    }

    /** Nothing of it may be tried: it must be bought first. */
    public boolean cannotAccess() {
        // Defined as the negation of allTryRead, so trialFlag 1 returns false and every other
        // value, including the default 0, returns true.
        return !allTryRead();
    }
}
