package com.syvitro.playxone.object;

import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SingerObject extends SyrevioDataObject {
    private String linkImage;
    public final static String TAG = SingerObject.class.getSimpleName();

    public SingerObject(String id, int type, String fullName, String nameForSearch, String shortName) {
        super(id, type, fullName, nameForSearch, shortName);
    }

    public SingerObject(int rootType, String id, String name) {
        super(rootType, id, name);
    }

    public SingerObject() {
        super(-2);
    }

    @Override
    public String getLinkImg(String szLinkParentPath) {
        try {
            if (StringUtils.isEmptyString(linkImage)) {
                String id = getId();
                if (StringUtils.isEmptyString(id) || StringUtils.isEmptyString(szLinkParentPath)) {
                    return linkImage;
                }
                String szLinkImg = szLinkParentPath + "/singer_images/" + id + ".jpg";
                File f = new File(szLinkImg);
                if (!f.exists() || !f.isFile()) {
                    TotalDataManager.getInstance().getLinkImgOfSingers(this, true);
                }else {
                  return  linkImage = String.format("file://%1$s", szLinkImg);

                }
                return linkImage;
            }else{
                String szLinkImg = linkImage;
                szLinkImg = szLinkImg.replace("file://", "");
                File file = new File(szLinkImg);
                if (!file.exists() || !file.isFile()) {
                    TotalDataManager.getInstance().getLinkImgOfSingers(this, true);
                    linkImage.replace("file://", "");
                }
                return linkImage;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return linkImage;
    }

    public void setRealLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", getId());
            jsonObject.put("f", getFullName());
            // The name for search and the short name are joined with '|' under "s", for example
            // "ngoc" and "NG" give "ngoc|NG". A null part becomes the text "null".
            jsonObject.put("s", String.format("%1$s|%2$s", getNameForSearch(), getShortName()));
            // "bo" and "ge" are written only when non-empty, so readers must treat both as
            // optional.
            if (!StringUtils.isEmptyString(getBonusData())) {
                jsonObject.put("bo", getBonusData());
            }
            String g = getGenreId();
            if (!StringUtils.isEmptyString(g)) {
                jsonObject.put("ge", g);
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only when building the object throws; callers then get null instead of a partial
        // object.
        return null;
    }

    /**
     * Holds the same fields as toJsonObject plus getType() under "t". The result is a HashMap, so
     * the keys have no defined order.
     */
    public Map<String, Object> getPropertiesToImport() {
        Map<String, Object> propertyValueStrings = new HashMap<>();
        propertyValueStrings.put("t", getType());
        propertyValueStrings.put("id", getId());
        propertyValueStrings.put("f", getFullName());
        propertyValueStrings.put("s", String.format("%1$s|%2$s", getNameForSearch(), getShortName()));
        if (!StringUtils.isEmptyString(getBonusData())) {
            propertyValueStrings.put("bo", getBonusData());
        }
        String g = getGenreId();
        if (!StringUtils.isEmptyString(g)) {
            propertyValueStrings.put("ge", g);
        }
        return propertyValueStrings;
    }

}
