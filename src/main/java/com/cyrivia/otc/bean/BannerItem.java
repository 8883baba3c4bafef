package com.cyrivia.otc.bean;

/**
 * One banner: image name, title and the url opened on tap (empty: not clickable).
 */
public class BannerItem {
    private String bannerimage;
    private String title;
    private String url;

    public String getBannerimage() {
        return bannerimage;
    }

    public void setBannerimage(String bannerimage) {
        this.bannerimage = bannerimage;
    }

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
}
