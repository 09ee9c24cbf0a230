package com.torromex.clickercore.model.socialCore;

/**
 * What a post or story shows. Facebook reads fbImageUrl, VK reads vkImageUrl (an attachment id);
 * any field may be null.
 */
public class Post {
    public String title;
    public String message;
    public String fbImageUrl;
    public String vkImageUrl;
    public String link;

    public Post(String title, String message, String fbImageUrl, String vkImageUrl, String link) {
        this.title = title;
        this.message = message;
        this.fbImageUrl = fbImageUrl;
        this.vkImageUrl = vkImageUrl;
        this.link = link;
    }
}
