/*
 * Holds one purchased item, covering title data, reading-access state, download state through
 * FileInfo, and journal origin. Identity rests on id alone: equals and hashCode read nothing else,
 * so two instances with the same id count as the same element in a HashSet or as the same key in a
 * HashMap, whatever their progress or selection. Several getters reshape stored values: name and
 * author go through MyUtil formatting, journal fields turn null into "", and cannotAccess
 * interprets the isAccess string.
 */
package zenmemex.phonelawyer.allbean;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;

public class HasBuyModel extends BaseBean
{
    /**
     * Equality key, and it must be set before equals runs on this object, because equals calls
     * id.equals and a null id here throws NullPointerException.
     */
    private String id;

    private String name;
    //name 书名

    private String authorName;
    //作者

    private String faceImageUrl;
    //图片

    private int finished;
    //下载进度

    // 借阅天数
    private int accessTime;
    private String hasRead; //1 已读   0 未读
    private boolean isTryRead;
    private String isAccess;//判断阅读有效时间
    // 阅读有效时间
    private String trialStart;
    // 开始时间
    private String trialEnd;
    // 结束时间
    private int isNew;

    private boolean exist;
    private String style;
    private int resCount;
    /**
     * UI selection state, changed through setSelect and read by isSelect. It takes no part in
     * equals or hashCode, so toggling it leaves set membership unchanged.
     */
    private boolean isSelect;

    private String abstractInfo;
    private String orderId;
    private int type;
    private List<FileInfo> fileInfoList;
    /**
     * Stored separately from fileInfoList; nothing keeps the single FileInfo in step with the
     * list.
     */
    private FileInfo fileInfo;
    private String fromJournal;//null 为书籍订阅    其他为期刊
    private String journalId;//null 为书籍订阅    其他为期刊
    private String price;
    /**
     * Not consulted by any method here.
     */
    private int length;//章节总长度

    /**
     * True only when isAccess is exactly "1". Null, "" and "0" all give false. TextUtils.isEmpty
     * runs first, so a null isAccess never reaches equals.
     */
    public boolean cannotAccess()
    {
        return !TextUtils.isEmpty(isAccess) && isAccess.equals("1");
    }

    @Override
    public boolean equals(Object o)
    {
        // The steps run in order: same reference returns true at once, then the exact getClass
        // check rejects null and subclasses, then only id is compared.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HasBuyModel hasBuyModel = (HasBuyModel) o;
        return id.equals(hasBuyModel.id);
    }

    public String getAbstractInfo()
    {
        return abstractInfo;
    }

    public int getAccessTime()
    {
        return accessTime;
    }

    /**
     * Returns the author name after MyUtil.formatParentheses, not the raw field, so a value passed
     * to setAuthorName may read back differently.
     */
    public String getAuthorName()
    {
        return MyUtil.formatParentheses(authorName);
    }

    public String getFaceImageUrl()
    {
        return faceImageUrl;
    }

    public FileInfo getFileInfo()
    {
        return fileInfo;
    }

    public List<FileInfo> getFileInfoList()
    {
        return fileInfoList;
    }

    public int getFinished()
    {
        return finished;
    }

    /**
     * Maps null to "", so the rule that null means a book subscription must be tested as
     * emptiness, for example TextUtils.isEmpty(getFromJournal()). A null check on the result is
     * always false.
     */
    public String getFromJournal()
    {
        return fromJournal == null ? "" : fromJournal;
    }

    public String getHasRead()
    {
        return hasRead;
    }

    public String getId()
    {
        return id;
    }

    public String getIsAccess()
    {
        return isAccess;
    }

    public int getIsNew()
    {
        return isNew;
    }

    /**
     * Same null-to-empty mapping as getFromJournal; an unset journalId reads back as "".
     */
    public String getJournalId()
    {
        return journalId == null ? "" : journalId;
    }

    public int getLength()
    {
        return length;
    }

    /**
     * Applies formatParentheses first and then replaceColons to that result, so callers never see
     * the raw stored name.
     */
    public String getName()
    {
        String name1 = MyUtil.formatParentheses(name);
        return MyUtil.replaceColons(name1);
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getPrice()
    {
        return price;
    }

    public int getResCount()
    {
        return resCount;
    }

    public String getStyle()
    {
        return style;
    }

    public String getTrialEnd()
    {
        return trialEnd;
    }

    public String getTrialStart()
    {
        return trialStart;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public int hashCode()
    {
        // Hashes a one-element array holding id, which stays consistent with equals because both
        // use id only. For a null id, Arrays.hashCode gives 31 (31*1 + 0).
        return Arrays.hashCode(new Object[]{id});
    }

    public boolean isExist()
    {
        return exist;
    }

    public boolean isSelect()
    {
        return isSelect;
    }

    public boolean isTryRead()
    {
        return isTryRead;
    }

    public void setAbstractInfo(String abstractInfo)
    {
        this.abstractInfo = abstractInfo;
    }

    public void setAccessTime(int accessTime)
    {
        this.accessTime = accessTime;
    }

    public void setAuthorName(String authorName)
    {
        this.authorName = authorName;
    }

    public void setExist(boolean exist)
    {
        this.exist = exist;
    }

    public void setFaceImageUrl(String faceImageUrl)
    {
        this.faceImageUrl = faceImageUrl;
    }

    public void setFileInfo(FileInfo fileInfo)
    {
        this.fileInfo = fileInfo;
    }

    public void setFileInfoList(List<FileInfo> fileInfoList)
    {
        this.fileInfoList = fileInfoList;
    }

    public void setFinished(int finished)
    {
        this.finished = finished;
    }

    public void setFromJournal(String fromJournal)
    {
        this.fromJournal = fromJournal;
    }

    public void setHasRead(String hasRead)
    {
        this.hasRead = hasRead;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Changing this value directly changes what cannotAccess reports; only "1" makes it true.
     */
    public void setIsAccess(String isAccess)
    {
        this.isAccess = isAccess;
    }

    public void setIsNew(int isNew)
    {
        this.isNew = isNew;
    }

    public void setJournalId(String journalId)
    {
        this.journalId = journalId;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    /**
     * Stores the raw name; formatting happens on every getName call instead.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public void setResCount(int resCount)
    {
        this.resCount = resCount;
    }

    public void setSelect(boolean select)
    {
        isSelect = select;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public void setTrialEnd(String trialEnd)
    {
        this.trialEnd = trialEnd;
    }

    public void setTrialStart(String trialStart)
    {
        this.trialStart = trialStart;
    }

    public void setTryRead(boolean tryRead)
    {
        isTryRead = tryRead;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
