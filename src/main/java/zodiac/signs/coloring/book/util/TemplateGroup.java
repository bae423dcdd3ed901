/*
 * Serializable group of coloring templates with display flags and a lazily created item list; most
 * methods treat a null list as empty. Identity rests only on id, while item lookup and reordering
 * go by TemplateItem fields or equals, and copy builds a display list with an ad slot.
 */
package zodiac.signs.coloring.book.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TemplateGroup implements Serializable {
    public String name;
    public String folder;
    public List<TemplateItem> items;
    public int sortOrder = 0;
    public String id;
    public boolean local;
    public boolean custom;
    public boolean pinned;
    public String customPath;

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public TemplateItem getItem(int i) {
        // Returns null for a negative or too-large index rather than throwing.
        return items == null || items.size() <= i || i < 0 ? null : items.get(i);
    }

    /**
     * Matches templateName and bookId only; unlike TemplateItem.equals, workKey is ignored.
     */
    public TemplateItem findItem(String bookId, String templateName) {
        if (items != null) {
            Iterator<TemplateItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                TemplateItem item = iterator.next();
                if (item.templateName.equals(templateName) && item.bookId.equals(bookId))
                    return item;
            }
        }
        return null;
    }

    public void removeItem(TemplateItem item) {
        // Only local groups remove items; other groups keep them.
        if (local && items != null) {
            items.remove(item);
        }
    }

    public void addItem(TemplateItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    /**
     * 是否为空
     */
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    /**
     * 预览图
     */
    public String getCoverPath() {
        String coverPath = null;
        // Local groups use the first item's image, custom ones their stored path, and others the
        // bundled default.png; null when a local group is empty or a custom one has no path.
        if (local) {
            if (items != null && !items.isEmpty()) {
                coverPath = items.get(0).getDisplayUrl();
            }
        } else if (custom) {
            if (customPath != null) {
                coverPath = "file://" + customPath;
            }
        } else {
            coverPath = defaultCoverPath(folder);
        }
        return coverPath;
    }

    public static String defaultCoverPath(String folder) {
        return "file:///android_asset/library/" + folder + "/default.png";
    }

    public void promoteItem(TemplateItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // An equal item already present (same templateName, bookId and workKey) is moved to index
        // 0 rather than duplicated.
        if (items.contains(item)) {
            items.remove(item);
            items.add(0, item);
        } else {
            items.add(0, item);
        }
    }

    public TemplateGroup copy() {
        TemplateGroup group = new TemplateGroup();
        group.id = id;
        group.sortOrder = sortOrder;
        group.name = name;
        group.folder = folder;
        group.local = local;
        group.custom = custom;
        group.pinned = pinned;
        if (items != null) {
            // The new list holds the same item objects; A,B,C,D,E becomes A,B,C,D,ad,E, and three
            // or fewer items get no ad.
            group.items = new ArrayList<>();
            int cnt = 0;
            for (TemplateItem item : this.items) {
                cnt++;
                group.items.add(item);
                // an ad slot follows the fourth item
                if (cnt == 4) {
                    AdItem adItem = new AdItem();
                    group.items.add(adItem);
                }
            }
        }
        group.customPath = this.customPath;
        return group;
    }

    public void replaceItem(TemplateItem srcItem) {
        if (items != null && srcItem != null) {
            for (TemplateItem item : this.items) {
                // Matches by templateName alone and updates only the first match in place.
                if (item.templateName.equals(srcItem.templateName)) {
                    item.copyFrom(srcItem);
                    return;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TemplateGroup that = (TemplateGroup) o;

        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
