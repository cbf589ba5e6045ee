/*
 * Holds one playlist entry as plain fields. Each field starts as "", so a getter returns an empty
 * string rather than null until a setter is called.
 */
package com.bravovo.primaiptvpro;

public class Channel {

    private String title = "";
    private String url = "";
    private String logo = "";
    private String group = "";
    private String mimeType = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
