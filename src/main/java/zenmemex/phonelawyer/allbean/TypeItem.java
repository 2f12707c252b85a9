/*
 * Describes one selectable option: its identity (key, id, pid, value), display text, counts,
 * selection flags and links to related items. Children and parent are lists of the same type, so
 * items can form a tree. Both lists start empty, so their getters return non-null until a setter
 * passes null. getName falls back to the title, and getTitle and getKeyName fall back to "", so
 * display text is filled in on read while the stored fields stay raw.
 */
package zenmemex.phonelawyer.allbean;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.utils.MyUtil;

public class TypeItem extends BaseBean {
    private String key;
    private String keyName;
    private String name;
    private String title;
    private long count;
    private long num;
    private long id;
    private long pid;
    private long value;
    private boolean isHot;
    private String path;
    /**
     * selected starts false, while canSelect and showItem start true, so a new item is visible and
     * selectable but not chosen.
     */
    private boolean selected = false;//是否选中
    private boolean singleSelect;//是否单选
    /**
     * The getter returns this same list object, so adding to what getChildren returns changes this
     * item; setChildren swaps the whole reference.
     */
    private List<TypeItem> children = new ArrayList<>();
    /**
     * parent is a list of items, not a single item, and the same sharing applies as for children.
     */
    private List<TypeItem> parent = new ArrayList<>();
    private boolean canSelect = true;
    private boolean showItem = true;
    
    public TypeItem() {
    }
    
    public TypeItem(String name) {
        this.name = name;
    }
    
    public TypeItem(String name, long value) {
        this.name = name;
        this.value = value;
    }
    
    public TypeItem(String name, long value, boolean isHot) {
        this.name = name;
        this.value = value;
        this.isHot = isHot;
    }
    
    public List<TypeItem> getChildren() {
        return children;
    }
    
    public long getCount() {
        return count;
    }
    
    public long getId() {
        return id;
    }
    
    public String getKey() {
        return key;
    }
    
    public String getKeyName() {
        // Only null becomes ""; an empty string is returned as is.
        return keyName == null ? "" : keyName;
    }
    
    public String getName() {
        // When MyUtil.isEmptyValue reports name as empty, the result comes from getTitle, which
        // itself gives "" for an empty title. For example, name null and title "Civil" gives
        // "Civil", and both empty gives "".
        return MyUtil.isEmptyValue(name) ? getTitle() : name;
    }
    
    public long getNum() {
        return num;
    }
    
    public List<TypeItem> getParent() {
        return parent;
    }
    
    public String getPath() {
        return path;
    }
    
    public long getPid() {
        return pid;
    }
    
    public String getTitle() {
        return MyUtil.isEmptyValue(title) ? "" : title;
    }
    
    public long getValue() {
        return value;
    }
    
    public boolean isCanSelect() {
        return canSelect;
    }
    
    public boolean isHot() {
        return isHot;
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public boolean isShowItem() {
        return showItem;
    }
    
    public boolean isSingleSelect() {
        return singleSelect;
    }
    
    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }
    
    public void setChildren(List<TypeItem> children) {
        this.children = children;
    }
    
    /**
     * The boxed Long is auto-unboxed into the long field, so passing null throws
     * NullPointerException.
     */
    public void setCount(Long count) {
        this.count = count;
    }
    
    public void setHot(boolean hot) {
        isHot = hot;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setNum(long num) {
        this.num = num;
    }
    
    public void setParent(List<TypeItem> parent) {
        this.parent = parent;
    }
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public void setPid(long pid) {
        this.pid = pid;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    public void setShowItem(boolean showItem) {
        this.showItem = showItem;
    }
    
    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setValue(long value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        // The selected flag is printed under the label isSelect; id, value, counts and the lists
        // are left out.
        return "TypeItem{" +
                "key='" + key + '\'' +
                ", keyName='" + keyName + '\'' +
                ", name='" + name + '\'' +
                ", isSelect='" + selected + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
