package com.code.domain.app.model;

import java.util.List;

/** One app of the config's "more apps" list (Gson). */
public class App {
    private String name;
    private String description;
    private String imageUrl;
    private String socialContext;
    /** Where the app is got (its store page). */
    private String link;
    /** Package names: the app is hidden when one of them is installed. */
    private List<String> excludes;

    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getImageUrl() { return imageUrl; }
    public String getSocialContext() { return socialContext; }
    public String getLink() { return link; }
    public List<String> getExcludes() { return excludes; }
}
