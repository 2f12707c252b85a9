package zenmemex.phonelawyer.allbean;

import zenmemex.phonelawyer.utils.MyUtil;

/**
 * Holds one journal with its cover and image URLs, title, brief, volume counts, total and a lose
 * flag. Getters normalise values on every read: brief and titleCn turn null into "", the volume
 * strings pass through MyUtil.removeBlanks, and isLose reads the int flag. Setters store raw
 * values, so the stored data and what callers see can differ.
 */
public class JournalEntity extends BaseBean
{
    private String coverImg;
    /**
     * Int count kept separately from the volumeTotal string; nothing ties the two together.
     */
    private int total;
    private String volumeNum;
    private String volumeTotal;
    private String brief;
    private String titleCn;
    /**
     * isLose is true only when this is 1; 0 or any other value reads as false.
     */
    private int loseFlag;
    private String id;
    /**
     * Returned raw, with no fallback, so it may be null unlike brief and titleCn; it is a separate
     * field from coverImg.
     */
    private String imgUrl;

    public String getBrief()
    {
        // Null becomes "", so callers can call length() directly; an unset brief gives 0.
        return brief == null ? "" : brief;
    }

    public String getCoverImg()
    {
        return coverImg;
    }

    public String getId()
    {
        return id;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public int getLoseFlag()
    {
        return loseFlag;
    }

    public String getTitleCn()
    {
        return titleCn == null ? "" : titleCn;
    }

    public int getTotal()
    {
        return total;
    }

    /**
     * removeBlanks runs on each call, and the stored value stays as set.
     */
    public String getVolumeNum()
    {
        return MyUtil.removeBlanks(volumeNum);
    }

    public String getVolumeTotal()
    {
        return MyUtil.removeBlanks(volumeTotal);
    }

    public boolean isLose()
    {
        return loseFlag == 1;
    }

    public void setBrief(String brief)
    {
        this.brief = brief;
    }

    public void setCoverImg(String coverImg)
    {
        this.coverImg = coverImg;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }

    public void setLoseFlag(int loseFlag)
    {
        this.loseFlag = loseFlag;
    }

    public void setTitleCn(String titleCn)
    {
        this.titleCn = titleCn;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public void setVolumeNum(String volumeNum)
    {
        this.volumeNum = volumeNum;
    }

    public void setVolumeTotal(String volumeTotal)
    {
        this.volumeTotal = volumeTotal;
    }
}
