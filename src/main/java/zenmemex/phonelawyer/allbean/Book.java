/*
 * Holds one catalog item as a bean extending BaseBean: bibliographic text, prices, access and
 * trial flags, nested journals, author lists and related items, each kept in a private field with
 * a getter and usually a setter. A handful of readers derive values instead of returning the
 * field. Integer flags become booleans, id and resId stand in for each other, some strings come
 * back as "" instead of null or pass through MyUtil formatting, and prices are reformatted through
 * MyUtil. The nested OrderInfo and the ShowModel field each answer whether the item was bought, by
 * different rules.
 */
package zenmemex.phonelawyer.allbean;

import android.text.TextUtils;

import java.util.List;

import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class Book extends BaseBean {
	/**
	 * 书名
	 */
	private String name;
	private String nameCn;
	/**
	 * 副标题（英文名）
	 */
	private String subheadEn;
	/**
	 * 作者
	 */
	private String authorName;
	/**
	 * 摘要
	 */
	private String brief;
	/**
	 * 中文副标题
	 */
	private String subheadCn;
	/**
	 * 价格
	 */
	private String price;
	/**
	 * Kept as raw text like price; no decimal helper in this class formats it.
	 */
	private String vip_price;
	private String isbn;
	/**
	 * Raw lost flag with no getter; isLose reports true only for 1, so the default 0 and any other
	 * value mean not lost.
	 */
	private int loseFlag;
	/**
	 * Preferred by getDecimalPaperPrice; originalCost is formatted only when this is empty.
	 */
	private String paperPrice;
	/**
	 * 原价
	 */
	private String originalCost;
	private String url;
	private String catalog;
	/**
	 * 图片
	 */
	private String coverImg;
	private String imgUrl;
	private String imagePath;
	private String detailImg;

	/**
	 * Two fields share one declaration, but each has its own getter and setter pair.
	 */
	private String pdfPath, epubUrl;
	private String addTime;
	private String id;
	private int type;
    private String title;

	private String categoryName;
	private int sort;

	private String provenance;
	private String style;
	private int length; //长度，字数
	private String time;

	private String namEn;
	private String titleEn;
	private String slogan;
	private String court; //法院，判决书
	private String judgementDate; //宣判日期
	private String issuingAuthorityName; //发文机关，法规
	private String copyright; //版权
	/**
	 * Stored and returned as a raw int by getIsNew; the separate boolean newBook, read by
	 * isNewBook, is not derived from it.
	 */
	private int isNew;
	/**
	 * Read through isValid() but written through setIsValid, so the accessor pair does not share
	 * one property name.
	 */
	private boolean isValid;
    private String titleCn;
	private boolean isLimit;
	/**
	 * 文件列表
	 * 图片，音频，视频文件
	 */
	private List<FileEntity> fileList;
	private List<Audio> audioList;

	private List<Book> resList;
	private List<TagEntity> tagList;
	private List<Author> authorList; //作者列表
	private List<Book> articleList; //文章列表

	/**
	 * journal, journalModel and collectedEntity are three independent JournalEntity references,
	 * each with its own accessors; nothing here copies one into another.
	 */
	private JournalEntity journal;
	private JournalEntity journalModel;
	private JournalEntity collectedEntity;
    private String version; // 版本号
	/**
	 * Raw pin value; isTop() returns true only when it equals 1, and setIsTop stores any int
	 * unchanged.
	 */
	private int isTop; // 置顶
	private int origin;

	private int resCount;

    private String journalId;
	/**
	 * Book nests Book here and in several lists, so one item can carry further items inside it;
	 * none of the getters walks into them.
	 */
	private Book masterplate;


	private String otherStyle;
	private String pressTime; // 时间
    private String press;
	private List<Book> masterplateList;
    private long subscribeCnt;
	/**
	 * This item's own total, unrelated to the total inside OrderInfo; getTotal and setTotal touch
	 * only this field.
	 */
	private int total;
	private long clickCnt;
    private List<Author> translatorList;
	private String translator;

	private String tmColor; //文章的颜色字段
	private String percent;

	/**
	 * Null is allowed and makes hasBuy return false without calling into ShowModel.
	 */
	private ShowModel show;

	private String link;
	private String libUrl;

	private List<Author> otherAuthorList;
	private String shelvesDate;
	private List<Author> principalAuthorList;

	private String impression;//	推荐语

	//文章所属媒体对象
	private JournalEntity masterplateSourceEntity;
	//模板来源原文对象
	private  Book masterplateSource;
	//是否关注
	private  boolean follow;

	/**
	 * Float size as delivered; no unit conversion happens in this class.
	 */
	private float epubSize;//文件大小
	private String headTime;
	/**
	 * 篇目 文章列表
	 */
	private List<Book> bookList;
	private  List<Author>   sourceList;
	/**
	 * 关联媒体
	 */
	private List<Book>   relatedBookList;
	/**
	 * 关联案例
	 */
	private List<Book>   relatedArticleList;
	/**
	 * 关联人物
	 */
	private List<Author> relatedAuthorList ;
	private List<RelatedBooks> relatedList;
	/**
	 * 是否自营
	 */
	private boolean house;
	/**
	 * Second purchase indicator, checked by OrderInfo.hasBuy; Book.hasBuy uses show and never
	 * looks at this object.
	 */
	private OrderInfo orderInfo;

	/**
	 * 1表示失效
	 * @return
	 */
	public  boolean isLose(){
		return  loseFlag==1;
	}

	/**
	 * True only when toLibrary is 1; toLibrary is written through setToLibrary and has no plain
	 * getter.
	 */
	public  boolean haseLibrary(){
		return  toLibrary==1;
	}

	//角标类型
	private int iconFlag;

	private String browseId;
	/**
	 * Paired with id: getId returns id unless it is empty and then resId, while getResId prefers
	 * resId and falls back to id, so either one serves as the item's key.
	 */
	private String    resId;
	private String    bId;
	private String cartId;

	/**
	 * Read only by haseLibrary, which treats 1 as a library holding and every other value,
	 * including the default 0, as not.
	 */
	private int toLibrary; //是否是馆藏资源

	public String getBrowseId() {
		return browseId;
	}

	public void setBrowseId(String browseId) {
		this.browseId = browseId;
	}

	/**
	 *  不可浏览与不可阅读
	 * @return
	 */
	public  boolean cannotAccess(){
		// The null-or-empty check runs first so equals is never called on null, and only the exact
		// text "1" blocks access. Example: null, "" or "0" give false, "1" gives true, and " 1"
		// gives false because the comparison is not trimmed.
		return  !TextUtils.isEmpty(isAccess)&&isAccess.equals("1");
	}
	/**
	 * 是否可以读  1是不可以读 其他可以读
	 */
	private  String  isAccess;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	private String orderId; //订单号

	public String getIsAccess() {
		return isAccess;
	}

	public void setIsAccess(String isAccess) {
		this.isAccess = isAccess;
	}

	/**
	 * 是否可以试读
	 */
	public  boolean  canTryRead(){
		// Logs the current trialFlag under the "debug" tag on every call before testing it;
		// trialFlag has no getter, so this is its only reader, and only the value 1 allows a trial
		// read.
		KJLoger.log("debug", " trialFlag= " + trialFlag);
		return trialFlag == 1;
	}
    /**
	 * 开始试读时间
	 */
	private String trialStart;
	/**
	 * 结束试读时间
	 */
	private String trialEnd;
	/**
	 * 是否是试读，1试读
	 */
	private int trialFlag;

	public float getEpubSize() {
		return epubSize;
	}
	public void setEpubSize(float epubSize) {
		this.epubSize = epubSize;
	}

	public String getEpubUrl() {
		return epubUrl;
	}

	public void setEpubUrl(String epubUrl) {
		this.epubUrl = epubUrl;
	}


	public String getTrialStart() {
		return trialStart;
	}

	public void setTrialStart(String trialStart) {
		this.trialStart = trialStart;
	}

	public String getTrialEnd() {
		return trialEnd;
	}

	public void setTrialEnd(String trialEnd) {
		this.trialEnd = trialEnd;
	}

	public void setTrialFlag(int trialFlag) {
		this.trialFlag = trialFlag;
	}

	public String getUrlParam() {
		return urlParam;
	}

	/**
	 * Declared below its getter; set through setUrlParam and returned unchanged.
	 */
	private String urlParam;

	public String getAddTime() {
		return addTime;
	}

	public String getAuthorName() {
		// Returns authorName after MyUtil.formatParentheses, not the stored value.
		return MyUtil.formatParentheses(authorName);
	}

	public String getBrief() {
		// Turns both null and empty into "", so callers can use the result without a null check.
		if (TextUtils.isEmpty(brief)) {
			return "";
		}
		return brief;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public String getDetailImg() {
		return detailImg;
	}

	public String getId() {
		// Falls back to resId when MyUtil.isNotEmpty rejects id. Example: id null and resId "42"
		// give "42"; if both are empty the result is resId, which may itself be null.
		return MyUtil.isNotEmpty(id)?id:resId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getSubheadEn() {
		return subheadEn;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCategoryName() {
		return categoryName;
	}


	public String getNamEn() {
		return namEn;
	}
	
	public String getSubheadCn() {
		// Returns subheadCn after formatParentheses, not the raw field.
		return MyUtil.formatParentheses(subheadCn);
	}

	public String getTitleEn() {
		return titleEn;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getCourt() {
		return court;
	}

	public String getJudgementDate() {
		return judgementDate;
	}

	public String getIssuingAuthorityName() {
		return issuingAuthorityName;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getDecimalPrice() {
		// Passes the price text through MyUtil.toFloat and then MyUtil.formatFloat; getPrice still
		// returns the stored text unchanged.
		return MyUtil.formatFloat(MyUtil.toFloat(price));
	}

	public String getPrice() {
		return price;
	}
	
	public String getDecimalPaperPrice() {
		// Chooses paperPrice when MyUtil.isNotEmpty accepts it, otherwise originalCost, then
		// converts and formats it the same way as getDecimalPrice. Example: paperPrice empty and
		// originalCost "39.9" format the value parsed from "39.9".
		return MyUtil.formatFloat(MyUtil.toFloat(
				MyUtil.isNotEmpty(paperPrice)?paperPrice:originalCost));
	}

	public String getPaperPrice() {
		return paperPrice;
	}

	public String getIsbn() {
		return isbn;
	}

	public int getIsNew() {
		return isNew;
	}

	public boolean isValid() {
		return isValid;
	}
	
	public List<FileEntity> getFileList() {
		return fileList;
	}

	public int getResCount() {
		return resCount;
	}

	public JournalEntity getJournal() {
		return journal;
	}

	public String getVersion() {
		return version;
	}

	public Book getMasterplate() {
		return masterplate;
	}

	public JournalEntity getJournalModel() {
		return journalModel;
	}

	public List<Author> getAuthorList() {
		return authorList;
	}

	public List<Book> getArticleList() {
		return articleList;
	}

	public String getOtherStyle() {
		return otherStyle;
	}

	public String getPressTime() {
		return pressTime;
	}

	public List<Book> getMasterplateList() {
		return masterplateList;
	}

	public boolean isTop() {
		// Compares the stored int with 1, so values such as 2 or -1 read as not pinned.
		return isTop == 1;
	}

	public long getClickCnt() {
		return clickCnt;
	}

	public List<Author> getTranslatorList() {
		return translatorList;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}


	public String getJournalId() {
		return journalId;
	}

	public String getTranslator() {
		return translator;
	}

	public long getSubscribeCnt() {
		return subscribeCnt;
	}

	public ShowModel getShow() {
		return show;
	}

	public boolean hasBuy(){
		// A missing show counts as not bought; otherwise the answer comes wholly from
		// ShowModel.isOrder, and orderInfo is not consulted.
		if(show==null){
			return false;
		}
		return show.isOrder();
	}

	public String getShelvesDate() {
		return shelvesDate;
	}

	/**
	 * 是否有推荐语
	 * @return
	 */
	public boolean hasImpression(){
		// The text "0" counts as no recommendation, like an empty value; any other non-empty text
		// counts as present.
		return MyUtil.isNotEmpty(impression)&& !impression.equals("0");
	}

	public String getImpression() {
		return impression;
	}

	public String getHeadTime() {
		return headTime;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
	/**
	 * Declared after its accessor pair; it holds whatever setHtml stored, and nothing in this
	 * class derives from it.
	 */
	private String   html;
	public List<Book> getBookList() {
		return bookList;
	}
	public String getPercent() {
		return percent;
	}
	public List<Author> getSourceList() {
		return sourceList;
	}
	public List<Book> getRelatedBookList() {
		return relatedBookList;
	}
	public List<Book> getRelatedArticleList() {
		return relatedArticleList;
	}
	public List<Author> getRelatedAuthorList() {
		return relatedAuthorList;
	}

	public int getIconFlag() {
		return iconFlag;
	}

    public String getTitle() {
        return title;
    }

    public boolean isHouse() {
		return house;
	}

	public String getLibUrl() {
		return libUrl;
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public String getTime() {
		return time;
	}

	public String getTitleCn() {
        // Falls back to title when MyUtil.isEmptyValue judges titleCn empty, then applies
        // formatParentheses before replaceColons, so colon replacement sees the already formatted
        // text. setTitleCn stores the raw value and toString prints it unformatted.
        return   MyUtil.replaceColons(
                MyUtil.formatParentheses(
                        MyUtil.isEmptyValue(titleCn)?title:titleCn)
        );
    }

	/**
	 * Returns the boolean newBook field declared below, which is false when never set.
	 */
	public boolean isNewBook() {
		return  newBook;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getbId() {
		return bId;
	}

	public void setbId(String bId) {
		this.bId = bId;
	}

	//是否为新书
	private  boolean  newBook;

	/**
	 * Purchase counters nested in the item; both ints default to 0.
	 */
	public static class OrderInfo {
		private int order;
		private int total;

		/**
		 * 是否被购买
		 * @return
		 */
		public boolean hasBuy(){
			// Bought when the purchased count reaches the total. Example: order 2 and total 3 give
			// false, and 3 and 3 give true; with both at the default 0 the result is true.
			return  order>=total;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}
	}

	@Override
	public String toString() {
		// Prints only a subset of fields and uses the raw id, titleCn and style, not getId's
		// fallback, getTitleCn's formatting or getStyle's empty string, so the text can differ
		// from what the getters return.
		return "Book{" +
				"brief='" + brief + '\'' +
				", imgUrl='" + imgUrl + '\'' +
				", titleCn='" + titleCn + '\'' +
				", style='" + style + '\'' +
				", price='" + price + '\'' +
				", paperPrice='" + paperPrice + '\'' +
				", originalCost='" + originalCost + '\'' +
				", type=" + type +
				", id='" + id + '\'' +
				'}';
	}

	public String getLink() {
		return link;
	}

	public boolean isLimit() {
		return isLimit;
	}

	public void setLimit(boolean limit) {
		isLimit = limit;
	}

	public String getTmColor() {
		return tmColor;
	}

	public void setTmColor(String tmColor) {
		this.tmColor = tmColor;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public JournalEntity getMasterplateSourceEntity() {
		return masterplateSourceEntity;
	}

	public void setMasterplateSourceEntity(JournalEntity masterplateSourceEntity) {
		this.masterplateSourceEntity = masterplateSourceEntity;
	}

	public Book getMasterplateSource() {
		return masterplateSource;
	}

	public void setMasterplateSource(Book masterplateSource) {
		this.masterplateSource = masterplateSource;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public void setVip_price(String vip_price) {
		this.vip_price = vip_price;
	}
	public String getVip_price() {
		return vip_price;
	}

	public void setUrlParam(
			String urlParam
	) {
		this.urlParam = urlParam;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}

	public void setSourceList(List<Author> sourceList) {
		this.sourceList = sourceList;
	}
	public void setRelatedBookList(List<Book> relatedBookList) {
		this.relatedBookList = relatedBookList;
	}

	public void setRelatedArticleList(List<Book> relatedArticleList) {
		this.relatedArticleList = relatedArticleList;
	}

	public void setRelatedAuthorList(List<Author> relatedAuthorList) {
		this.relatedAuthorList = relatedAuthorList;
	}

	public void setAuthorList(List<Author> authorList) {
		this.authorList = authorList;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShelvesDate(String shelvesDate) {
		this.shelvesDate = shelvesDate;
	}

	public void setImpression(String impression) {
		this.impression = impression;
	}

	public void setBookList(List<Book> bookList) {
		this.bookList = bookList;
	}

	public void setHeadTime(String headTime) {
		this.headTime = headTime;
	}

	public void setOtherAuthorList(List<Author> otherAuthorList) {
		this.otherAuthorList = otherAuthorList;
	}

	public void setPrincipalAuthorList(List<Author> principalAuthorList) {
		this.principalAuthorList = principalAuthorList;
	}

	public List<Audio> getAudioList() {
		return audioList;
	}

	public void setAudioList(List<Audio> audioList) {
		this.audioList = audioList;
	}

	public String getCatalog() {
		return catalog;
	}

	public JournalEntity getCollectedEntity() {
		return collectedEntity;
	}

	public void setCollectedEntity(JournalEntity collectedEntity) {
		this.collectedEntity = collectedEntity;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getNameCn() {
		return nameCn;
	}

	public void setNameCn(String nameCn) {
		this.nameCn = nameCn;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public String getOriginalCost() {
		return originalCost;
	}

	public void setOriginalCost(String originalCost) {
		this.originalCost = originalCost;
	}

	public List<Author> getOtherAuthorList() {
		return otherAuthorList;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public String getPress() {
		// Replaces null with ""; an empty stored press is returned as is.
		String press = this.press;
		return press == null ? "" : press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public List<Author> getPrincipalAuthorList() {
		return principalAuthorList;
	}

	public String getProvenance() {
		return provenance;
	}

	public void setProvenance(String provenance) {
		this.provenance = provenance;
	}

	public List<RelatedBooks> getRelatedList() {
		return relatedList;
	}

	public void setRelatedList(List<RelatedBooks> relatedList) {
		this.relatedList = relatedList;
	}

	public String getResId() {
		// Mirror of getId: prefers resId and falls back to id when resId is empty.
		return MyUtil.isNotEmpty(resId)?resId:id;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public List<Book> getResList() {
		return resList;
	}

	public void setResList(List<Book> resList) {
		this.resList = resList;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getStyle() {
		// Same null guard as getPress: null becomes "", and any other value, including blank text,
		// is returned unchanged.
		String style = this.style;
		return style == null ? "" : style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public List<TagEntity> getTagList() {
		return tagList;
	}

	public void setTagList(List<TagEntity> tagList) {
		this.tagList = tagList;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setArticleList(List<Book> articleList) {
		this.articleList = articleList;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setClickCnt(long clickCnt) {
		this.clickCnt = clickCnt;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setCourt(String court) {
		this.court = court;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public void setDetailImg(String detailImg) {
		this.detailImg = detailImg;
	}

	public void setFileList(List<FileEntity> fileList) {
		this.fileList = fileList;
	}

	public void setHouse(boolean house) {
		this.house = house;
	}

	public void setIconFlag(int iconFlag) {
		this.iconFlag = iconFlag;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setIssuingAuthorityName(String issuingAuthorityName) {
		this.issuingAuthorityName = issuingAuthorityName;
	}

	public void setJournal(JournalEntity journal) {
		this.journal = journal;
	}

	public void setJournalModel(JournalEntity journalModel) {
		this.journalModel = journalModel;
	}

	public void setJudgementDate(String judgementDate) {
		this.judgementDate = judgementDate;
	}

	public void setLibUrl(String libUrl) {
		this.libUrl = libUrl;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLoseFlag(int loseFlag) {
		this.loseFlag = loseFlag;
	}

	public void setMasterplate(Book masterplate) {
		this.masterplate = masterplate;
	}

	public void setMasterplateList(List<Book> masterplateList) {
		this.masterplateList = masterplateList;
	}

	public void setNamEn(String namEn) {
		this.namEn = namEn;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewBook(boolean newBook) {
		this.newBook = newBook;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setOtherStyle(String otherStyle) {
		this.otherStyle = otherStyle;
	}

	public void setPaperPrice(String paperPrice) {
		this.paperPrice = paperPrice;
	}

	public void setPressTime(String pressTime) {
		this.pressTime = pressTime;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setResCount(int resCount) {
		this.resCount = resCount;
	}

	public void setShow(ShowModel show) {
		this.show = show;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setSubheadCn(String subheadCn) {
		this.subheadCn = subheadCn;
	}

	public void setSubheadEn(String subheadEn) {
		this.subheadEn = subheadEn;
	}

	public void setSubscribeCnt(long subscribeCnt) {
		this.subscribeCnt = subscribeCnt;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitleCn(String titleCn) {
		this.titleCn = titleCn;
	}

	public void setTitleEn(String titleEn) {
		this.titleEn = titleEn;
	}

	/**
	 * Only writer of toLibrary; the value is read back solely through haseLibrary.
	 */
	public void setToLibrary(int toLibrary) {
		this.toLibrary = toLibrary;
	}

	public void setTranslator(String translator) {
		this.translator = translator;
	}

	public void setTranslatorList(List<Author> translatorList) {
		this.translatorList = translatorList;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
