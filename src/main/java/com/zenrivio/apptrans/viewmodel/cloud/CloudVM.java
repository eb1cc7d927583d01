/*
 * Mutable bean for one cloud drive entry, holding a tag, an add-allowed flag, an int icon id and a
 * display name. All fields start at Java defaults until set, and canAdd is read through getCanAdd.
 */
package com.zenrivio.apptrans.viewmodel.cloud;

public class CloudVM {
    //云盘标签
    private String cloudTag;
    //是否可以添加
    private boolean canAdd;
    //icon
    private int iconId;
    //云盘名称
    private String cloudName;

    public String getCloudTag() {
        return cloudTag;
    }

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public boolean getCanAdd() {
        return this.canAdd;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }
}
