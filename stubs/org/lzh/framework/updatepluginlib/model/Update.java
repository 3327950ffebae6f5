// Stand-in for updatepluginlib's model.Update: an available version of the app.
package org.lzh.framework.updatepluginlib.model;

public class Update {
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
