package com.code.domain.app.model;

import java.util.List;

/** The config's promotion popup (Gson). */
public class Promotion {
    private String id;
    private String title;
    private String message;
    private String cta;
    private String btnNeu;
    private String btnNeg;
    private String iconUrl;
    private String headerImageUrl;
    private String link;
    private List<String> banners;
    /** Package names: no promotion when one of them is installed. */
    private List<String> excludes;
    /** How many dismissals it may be shown again after. */
    private int showCount = 1;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getCta() { return cta; }
    public String getBtnNeu() { return btnNeu; }
    public String getBtnNeg() { return btnNeg; }
    public String getIconUrl() { return iconUrl; }
    public String getHeaderImageUrl() { return headerImageUrl; }
    public String getLink() { return link; }
    public List<String> getBanners() { return banners; }
    public List<String> getExcludes() { return excludes; }
    public int getShowCount() { return showCount; }
}
