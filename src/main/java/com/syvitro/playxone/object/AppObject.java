package com.syvitro.playxone.object;

import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.theme.utils.StringUtils;

import org.json.JSONObject;

public class AppObject implements Comparable<AppObject> {
    private int type;
    private String packageName;
    private String name;
    private String mUri;
    private boolean canEdit;
    private int versionCode;
    private int resId;

    public AppObject(int type, String packageName, String name) {
        this.type = type;
        this.packageName = packageName;
        this.name = name;
    }

    public AppObject(int type, String packageName, String name, int resId) {
        this.type = type;
        this.packageName = packageName;
        this.name = name;
        this.resId = resId;
    }

    public String getUri() {
        // The URI is cached on the first call, so a later setPackageName does not change it; while
        // StringUtils reports the package name as empty, null is returned and nothing is cached.
        if (mUri == null && !StringUtils.isEmptyString(packageName)) {
            mUri = "apps://" + packageName;
        }
        return mUri;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * The copy gets type, package, name, edit flag and icon id; versionCode and any cached URI are
     * not carried over.
     */
    public AppObject cloneObject() {
        AppObject three = new AppObject(this.type, this.packageName, this.name);

        if (resId == 0) { //gan icon mac dinh. dung chung khi khong tim duoc icon
            // A resId of 0 means no icon was set, so a lookup by package name is tried; a -1
            // result leaves the copy at 0.
            int res_icon = JsonParsingUtils.getResIconDefault(this.packageName);
            if (res_icon != -1) three.setResId(res_icon);
        } else three.setResId(this.resId);

        three.setCanEdit(this.canEdit);
        return three;
    }

    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            // The package name is written under the key id, and edit is written only when true, so
            // a missing key means false; any exception is logged and null is returned.
            obj.put("id", packageName);
            obj.put("type", type);
            obj.put("name", name);
            if (canEdit) obj.put("edit", canEdit);

            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public int compareTo(AppObject another) {

        try {
            // Case-insensitive order, e.g. "music" vs "Clock" is positive; a null name on either
            // side throws, is caught, and makes the pair compare as equal.
            return name.toLowerCase().compareTo(another.getName().toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

}
