/*
 * Holds one page payload in which most sections arrive as a List of Book. The exceptions are
 * recommendPart, a single HomeRecommend; more, a list of MoreList; and columnsList and
 * materialList, which are lists of Material. Every field is filled only through its setter and
 * read back unchanged through its getter, so nothing is computed or cross-checked between
 * sections. The only logic is isHiddenLibrary, which turns the int flag into a boolean, and
 * toString, which reports whether five of the sections are empty without printing their contents.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

import zenmemex.phonelawyer.utils.MyUtil;

public class BookList extends BaseBean
{
    /**
     * Raw int flag. isHiddenLibrary treats only the value 1 as hidden, so 0, 2 or any other number
     * reads as not hidden. getHiddenLibrary still hands back the raw number.
     */
    private int hiddenLibrary;

    /**
     * Passed through as a plain string, with no check on format or null.
     */
    private String libraryId;
    // 轮播图
    private List<Book> bannerPart;
    // 活动
    private List<Book> activityPart;
    //活动专区Banner（跳转页面上面的活动Banner图）
    // icon栏
    private List<Book> iconPart;
    //四个icon栏
    // 业务推荐
    private HomeRecommend recommendPart;
    // 新书速递
    private List<Book> newBook;
    //新书速递
    // 精品推荐
    private List<Book> selectList;
    //精品推荐
    // 刊期速递
    private List<Book> journalList;
    // 为您推荐
    private List<Book> recommend;
    // 学习用书
    private List<Book> studyPart;
    //高校与学习用书
    // 文章、视频导读
    private List<Book> hotMaterial;
    //热门视频
    private List<Book> specialTopic;
    //专题需求
    private List<Book> column;
    //专栏

    // art_information
    private List<Book> article;

    // 首页广告
    @Deprecated
    private List<Book> adList;
    //首页广告
    // banner
    @Deprecated
    private List<Book> banner;
    //banner轮播

    // 系列丛书
    private List<Book> series;
    //系列设计顶部为您推荐

    //视频专题
    private List<Book> bookList;
    //视频专题

    //更多列表
    private List<MoreList> more;
    //更多

    //数据为视频专题和文章专题的集合，注意type来区分
    private List<Material> materialList;

    //专栏
    private List<Material> columnsList;

    //文章社科专题
    private List<Book> seriesList;

    /**
     * Each list getter returns the stored list reference itself, not a copy, or null if the setter
     * never ran. Callers must check for null before iterating.
     */
    public List<Book> getActivityPart()
    {
        return activityPart;
    }

    public List<Book> getAdList()
    {
        return adList;
    }

    public List<Book> getArticle()
    {
        return article;
    }

    public List<Book> getBanner()
    {
        return banner;
    }

    public List<Book> getBannerPart()
    {
        return bannerPart;
    }

    public List<Book> getBookList()
    {
        return bookList;
    }

    public List<Book> getColumn()
    {
        return column;
    }

    /**
     * Note that columnsList holds Material items, while the separate column field holds Book
     * items. The two are independent fields.
     */
    public List<Material> getColumnsList()
    {
        return columnsList;
    }

    public int getHiddenLibrary()
    {
        return hiddenLibrary;
    }

    public List<Book> getHotMaterial()
    {
        return hotMaterial;
    }

    public List<Book> getIconPart()
    {
        return iconPart;
    }

    public List<Book> getJournalList()
    {
        return journalList;
    }

    public String getLibraryId()
    {
        return libraryId;
    }

    public List<Material> getMaterialList()
    {
        return materialList;
    }

    /**
     * The only section typed as MoreList rather than Book or Material.
     */
    public List<MoreList> getMore()
    {
        return more;
    }

    public List<Book> getNewBook()
    {
        return newBook;
    }

    public List<Book> getRecommend()
    {
        return recommend;
    }

    /**
     * The only section that is a single object rather than a list, so an absent value shows up as
     * null rather than as an empty list.
     */
    public HomeRecommend getRecommendPart()
    {
        return recommendPart;
    }

    public List<Book> getSelectList()
    {
        return selectList;
    }

    public List<Book> getSeries()
    {
        return series;
    }

    /**
     * Distinct from getSeries, because seriesList and series are separate fields that may carry
     * different data.
     */
    public List<Book> getSeriesList()
    {
        return seriesList;
    }

    public List<Book> getSpecialTopic()
    {
        return specialTopic;
    }

    public List<Book> getStudyPart()
    {
        return studyPart;
    }

    /**
     * Example: hiddenLibrary 1 gives true, while 0 or 2 gives false. There is no range check, so
     * any int is accepted by the setter.
     */
    public boolean isHiddenLibrary()
    {
        return hiddenLibrary == 1;
    }

    /**
     * Setters store the given reference as is, so later changes to the caller's list are visible
     * through the getter.
     */
    public void setActivityPart(List<Book> activityPart)
    {
        this.activityPart = activityPart;
    }

    public void setAdList(List<Book> adList)
    {
        this.adList = adList;
    }

    public void setArticle(List<Book> article)
    {
        this.article = article;
    }

    public void setBanner(List<Book> banner)
    {
        this.banner = banner;
    }

    public void setBannerPart(List<Book> bannerPart)
    {
        this.bannerPart = bannerPart;
    }

    public void setBookList(List<Book> bookList)
    {
        this.bookList = bookList;
    }

    public void setColumn(List<Book> column)
    {
        this.column = column;
    }

    public void setColumnsList(List<Material> columnsList)
    {
        this.columnsList = columnsList;
    }

    /**
     * Stores any int without validation. Only the value 1 changes what isHiddenLibrary reports.
     */
    public void setHiddenLibrary(int hiddenLibrary)
    {
        this.hiddenLibrary = hiddenLibrary;
    }

    public void setHotMaterial(List<Book> hotMaterial)
    {
        this.hotMaterial = hotMaterial;
    }

    public void setIconPart(List<Book> iconPart)
    {
        this.iconPart = iconPart;
    }

    public void setJournalList(List<Book> journalList)
    {
        this.journalList = journalList;
    }

    public void setLibraryId(String libraryId)
    {
        this.libraryId = libraryId;
    }

    public void setMaterialList(List<Material> materialList)
    {
        this.materialList = materialList;
    }

    public void setMore(List<MoreList> more)
    {
        this.more = more;
    }

    public void setNewBook(List<Book> newBook)
    {
        this.newBook = newBook;
    }

    public void setRecommend(List<Book> recommend)
    {
        this.recommend = recommend;
    }

    public void setRecommendPart(HomeRecommend recommendPart)
    {
        this.recommendPart = recommendPart;
    }

    public void setSelectList(List<Book> selectList)
    {
        this.selectList = selectList;
    }

    public void setSeries(List<Book> series)
    {
        this.series = series;
    }

    public void setSeriesList(List<Book> seriesList)
    {
        this.seriesList = seriesList;
    }

    public void setSpecialTopic(List<Book> specialTopic)
    {
        this.specialTopic = specialTopic;
    }

    public void setStudyPart(List<Book> studyPart)
    {
        this.studyPart = studyPart;
    }

    @Override
    public String toString()
    {
        // Only bannerPart, activityPart, iconPart, recommendPart and studyPart appear in the
        // output. Each one prints null when MyUtil.isEmptyValue judges it empty, and the fixed
        // marker 不为空 otherwise. The studyPart check is written negated but gives the same mapping.
        // Example: a three-item bannerPart and a null activityPart print "BookList{bannerPart=不为空,
        // activityPart=null, …}". Contents and the other sections never appear.
        return "BookList{" +
                "bannerPart=" + (MyUtil.isEmptyValue(bannerPart) ? null : "不为空") +
                ", activityPart=" + (MyUtil.isEmptyValue(activityPart) ? null : "不为空") +
                ", iconPart=" + (MyUtil.isEmptyValue(iconPart) ? null : "不为空") +
                ", recommendPart=" + (MyUtil.isEmptyValue(recommendPart) ? null : "不为空") +
                ", studyPart=" + (!MyUtil.isEmptyValue(studyPart) ? "不为空" : null) +
                '}';
    }
}
