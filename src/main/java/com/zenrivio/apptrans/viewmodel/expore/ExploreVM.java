/*
 * A mutable tile model whose identity is its category alone. Title, icon, count and size play no
 * part in equals or hashCode, so a tile with fresh numbers still matches the tile it replaces, in
 * a list or a hash set.
 */
package com.zenrivio.apptrans.viewmodel.expore;

/**
 * One category tile of the explorer (key from ExploreCategory) with its item count and total
 * size. Tiles are equal when their categories are, so a counted copy finds its tile in a list.
 */
public class ExploreVM {
    private String title;
    private int iconId;
    /**
     * Changing the category of a tile that sits in a hash set or map leaves it filed under its old
     * hash.
     */
    private String category;
    private long count;
    private long size;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExploreVM)) {
            return false;
        }
        String other = ((ExploreVM) o).category;
        // The check allows null: two tiles with no category are equal, so two fresh ExploreVMs
        // match.
        return category == null ? other == null : category.equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal categories give equal hashes, and a null category hashes to 0.
        return category == null ? 0 : category.hashCode();
    }
}
