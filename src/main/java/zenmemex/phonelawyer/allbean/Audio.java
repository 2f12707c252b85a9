/*
 * A plain serializable holder of one audio's data: ids, name fields, file and text URLs, cover,
 * credits, tags and flags. Every field has a getter, and all but abstractInfo have a setter. The
 * class does no checks or conversions, so each field keeps whatever the caller or the filling code
 * put there. Getters return the stored references as they are, Material included, so changing a
 * returned object changes this audio too.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * One audio of a course, column or book as the player, the lists and the local tables hold it.
 */
public class Audio implements Serializable {
    /**
     * A 64-bit id, 0 until set.
     */
    private long id;
    private int length;
    private String modelId;
    private int type;
    private String fileUrl;
    private String audioName;
    private String name;
    /**
     * This flag, like every boolean field here, starts false until it is set.
     */
    private boolean noDetail;
    private int resType;
    /**
     * Stored and returned by reference; the getter and setter never copy it.
     */
    private Material material;
    /**
     * The field and its accessors keep the upper-case spelling PID, unlike pid in AudioSyncInfo.
     */
    private String PID;
    private boolean inReader;
    private boolean fromOthers;
    private String faceUrl;
    private String textUrl;
    private String author;
    private String reader;
    private String source;
    private boolean lock;
    private String bookName;
    /**
     * Read-only from outside: it has a getter but no setter, so only code that fills fields
     * directly can set it.
     */
    private String abstractInfo;
    /**
     * Three separate tag slots rather than a list; each may be null on its own.
     */
    private String tag1;
    private String tag2;
    private String tag3;
    /**
     * An int that starts at 0 until it is set or filled.
     */
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNoDetail() {
        return noDetail;
    }

    public void setNoDetail(boolean noDetail) {
        this.noDetail = noDetail;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public boolean isInReader() {
        return inReader;
    }

    public void setInReader(boolean inReader) {
        this.inReader = inReader;
    }

    public boolean isFromOthers() {
        return fromOthers;
    }

    public void setFromOthers(boolean fromOthers) {
        this.fromOthers = fromOthers;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getTextUrl() {
        return textUrl;
    }

    public void setTextUrl(String textUrl) {
        this.textUrl = textUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getReader() {
        return reader;
    }

    public void setReader(String reader) {
        this.reader = reader;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAbstractInfo() {
        return abstractInfo;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
