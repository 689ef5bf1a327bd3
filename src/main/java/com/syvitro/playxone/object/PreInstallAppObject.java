package com.syvitro.playxone.object;

/**
 * An app to install on first start: its name, the APK path under the assets' preApp folder, the
 * APK file name on the HDD, the version code, the APK's MD5 and the package name.
 */
public class PreInstallAppObject {
    private String name;
    /**
     * Relative to the assets' preApp folder, not a full path.
     */
    private String pathOri;
    private String pathHDD;
    private int versionCode;
    private String md5;
    private String packageName;

    /**
     * The fields are set only here and have no setters, so an instance never changes after it is
     * built.
     */
    public PreInstallAppObject(String name, String pathOri, String pathHDD, int versionCode, String md5,
                               String packageName) {
        this.name = name;
        this.pathOri = pathOri;
        this.pathHDD = pathHDD;
        this.versionCode = versionCode;
        this.md5 = md5;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPathOri() {
        return pathOri;
    }

    public String getPathHDD() {
        return pathHDD;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getMd5() {
        return md5;
    }

    public String getPackageName() {
        return packageName;
    }
}
