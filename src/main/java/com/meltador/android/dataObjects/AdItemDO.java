package com.meltador.android.dataObjects;

/**
 * One advertisement of the newsfeed: its title (shown as the name), tagline (shown as the status),
 * picture, advertiser's picture, description and link.
 */
public class AdItemDO {
    private String name;
    private String status;
    private String image;
    private String profilePic;
    private String description;
    private String url;

    public AdItemDO(String title, String tagline, String image, String profilePic, String description, String link) {
        this.name = title;
        this.status = tagline;
        this.image = image;
        this.profilePic = profilePic;
        this.description = description;
        this.url = link;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
