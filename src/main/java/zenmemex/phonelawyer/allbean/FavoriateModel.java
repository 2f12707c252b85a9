/*
 * Carries a collected product as a mutable, serializable bean: ids, text, image, price, tags,
 * authors, a display model and two product-kind flags. It does no checks or conversions, and every
 * value is stored and returned as given. Lists are kept by reference, so a caller that changes a
 * list returned by a getter also changes this object's list.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * A collected product as the collect popup and the share model carry it.
 */
public class FavoriateModel implements Serializable {
    private String id;
    /**
     * userId, like tag1 to tag3 below, has a setter but no getter, so it leaves the object only
     * through its serialized form or reflection.
     */
    private String userId;
    private String description;
    private String image;
    private String length;
    private int type;
    /**
     * price and pagerPrice are both Strings and are neither parsed nor compared here.
     */
    private String price;
    private List<TagEntity> tagList;
    /**
     * favEntrancePageType is a free String; no set of allowed values is enforced.
     */
    private String favEntrancePageType;
    private String pagerPrice;
    private List<String> ruleSubjectClass;
    private String caseRefLevel;
    /**
     * showModel is held by reference and may be null.
     */
    private ShowModel showModel;
    /**
     * authorName and authorList are independent: setting one does not update the other, so a
     * caller that shows authors must pick one or keep both in step.
     */
    private String authorName;
    private List<Author> authorList;
    private String tag1;
    private String tag2;
    private String tag3;
    private String title;
    private boolean bannerProduct;
    /**
     * Because the field name starts with capitals, its accessors are isHPProduct and setHPProduct,
     * and any code that maps fields by name sees HPProduct.
     */
    private boolean HPProduct;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<TagEntity> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagEntity> tagList) {
        this.tagList = tagList;
    }

    public String getFavEntrancePageType() {
        return favEntrancePageType;
    }

    public void setFavEntrancePageType(String favEntrancePageType) {
        this.favEntrancePageType = favEntrancePageType;
    }

    public String getPagerPrice() {
        return pagerPrice;
    }

    public void setPagerPrice(String pagerPrice) {
        this.pagerPrice = pagerPrice;
    }

    public List<String> getRuleSubjectClass() {
        return ruleSubjectClass;
    }

    public void setRuleSubjectClass(List<String> ruleSubjectClass) {
        this.ruleSubjectClass = ruleSubjectClass;
    }

    public String getCaseRefLevel() {
        return caseRefLevel;
    }

    public void setCaseRefLevel(String caseRefLevel) {
        this.caseRefLevel = caseRefLevel;
    }

    public ShowModel getShowModel() {
        return showModel;
    }

    public void setShowModel(ShowModel showModel) {
        this.showModel = showModel;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public List<Author> getAuthorList() {
        return authorList;
    }

    public void setAuthorList(List<Author> authorList) {
        this.authorList = authorList;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isBannerProduct() {
        return bannerProduct;
    }

    public void setBannerProduct(boolean bannerProduct) {
        this.bannerProduct = bannerProduct;
    }

    public boolean isHPProduct() {
        return HPProduct;
    }

    public void setHPProduct(boolean HPProduct) {
        this.HPProduct = HPProduct;
    }
}
