/*
 * Holds one entry mapped from JSON keys through Gson's SerializedName (image URL, name, link,
 * extra params) and can rewrite its link as an http address.
 */
package com.velbenix.recommend.model;

import com.google.gson.annotations.SerializedName;

public class AppItem {
    @SerializedName("imageurl")
    public String imageUrl = null;
    @SerializedName("name")
    public String name = null;
    @SerializedName("href")
    public String href = null;
    @SerializedName("hparams")
    public String hparams = null;

    public String getHttpHref() {
        if (null != href) {
            int httpIndex = href.indexOf("://");
            if (-1 != httpIndex) {
                return "http" + href.substring(httpIndex);
            }
        }
        return null;
    }
}
