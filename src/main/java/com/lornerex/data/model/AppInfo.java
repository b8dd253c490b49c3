/*
 * Models one app listing from the store server, extending the base app item with descriptive,
 * rating, promotion and screenshot fields. AppInfoDeserializer builds instances from a Gson JSON
 * object. It reads keys through JsonConfig and sets most values through setters, but writes the
 * editor, hash and Play URL fields directly. Several getters are aliases that return the same
 * fields under other names. getDownloadCountText turns the count into a short, language-dependent
 * label that it caches until the count is set again.
 */
package com.lornerex.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lansavik.general.util.JsonConfig;
import com.lansavik.module.store.R;

import java.lang.reflect.Type;
import java.text.DecimalFormat;

public class AppInfo extends AppBaseInfo {

    private String extra = null;
    private String category;
    private String briefDescription;
    private String cornerMark;
    private String publishTime;
    private String addTime;
    private String developer;
    private String promoCover;
    private String promoTime;
    private String editorTitle;
    private String googlePlayUrl;

    private int commentCount;
    private int downloadCount;
    private int rateCount;
    private int minSdkVersion;

    private float rating;

    private boolean favourited;

    private String[] photos;
    private String[] smallPhotos;
    private String[] labels;
    private String[] marks;

    /**
     * Cached label built by getDownloadCountText; null means not built yet, and setDownloadCount
     * resets it to null so a new count is reformatted.
     */
    private String downloadCountText = null;
    private String tag = null;
    /**
     * -1 is the default when the user's own rating is not known; the deserializer uses the same
     * default for a missing "myrate".
     */
    private int myRate = -1;
    /**
     * transient keeps it out of Java serialization of this Serializable model, and Gson skips
     * transient fields by default.
     */
    private transient AppInfoTag detail = null;

    private String editorWordDesc;
    private String hash;

    public String getBriefDescription() {
        return briefDescription;
    }

    public void setBriefDescription(String briefDescription) {
        this.briefDescription = briefDescription;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
        // Drop the cached label so the next getDownloadCountText call formats the new count.
        downloadCountText = null;
    }

    /**
     * Returns the cached label when present, so the Context passed on the first call fixes the
     * language of the text until the count is set again.
     */
    public String getDownloadCountText(Context context) {
        if (downloadCountText == null) {
            // One decimal place, e.g. 12345 / 10000f = 1.2345 is formatted as "1.2".
            DecimalFormat format = new DecimalFormat("#####0.0");
            // Counts of 100,000,000 and up: Chinese divides by 100,000,000 and uses the global_yi
            // string, e.g. 150,000,000 gives "1.5"; other languages divide by 1,000,000 and use
            // global_wan, giving "150.0".
            if (downloadCount > 99999999) {
                if (isChinese(context)) {
                    String formattedText = format.format(downloadCount / 100000000f);
                    downloadCountText = String.format(context.getString(R.string.global_yi), formattedText);
                } else {
                    String formattedText = format.format(downloadCount / 1000000f);
                    downloadCountText = String.format(context.getString(R.string.global_wan), formattedText);
                }
            } else if (isChinese(context) ? downloadCount > 9999 : downloadCount > 999999) {
                String formattedText = format.format(isChinese(context) ? downloadCount / 10000f : downloadCount / 1000000f);
                downloadCountText = String.format(context.getString(R.string.global_wan), formattedText);
            } else {
                // Below 10000 (outside zh below 1000000, which would show as "0.xM") the raw count is shown, e.g. "9999".
                downloadCountText = String.format("%d", downloadCount);
            }
        }
        return downloadCountText;
    }

    private boolean isChinese(Context context) {
        // Compares the configuration's language code, e.g. "zh", so a Chinese locale counts
        // whatever its country.
        String languageLocale = context.getResources().getConfiguration().locale.getLanguage();
        return languageLocale.endsWith("zh");
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String[] getPhotos() {
        return photos;
    }

    public void setPhotos(String[] photos) {
        this.photos = photos;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFavourited(boolean favourited) {
        this.favourited = favourited;
    }

    public void setMyRate(int myrate) {
        this.myRate = myrate;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setMinSdkVersion(int min) {
        minSdkVersion = min;
    }

    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    public String[] getSmallPhotos() {
        return smallPhotos;
    }

    public void setSmallPhotos(String[] smallPhotos) {
        this.smallPhotos = smallPhotos;
    }

    public void setCornerMark(String cornerMark) {
        this.cornerMark = cornerMark;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setMarks(String[] marks) {
        this.marks = marks;
    }

    // Stores the source and derives the source type flag from it.
    public void setSource(String source) {
        setSourceName(source);
        // "haina" maps to 2048; "appcool", any other name and null all map to 1024, the same value
        // the base constructor sets.
        if ("appcool".equals(source)) {
            setSourceType(1024);
        } else if ("haina".equals(source)) {
            setSourceType(2048);
        } else {
            setSourceType(1024);
        }

    }

    public String getPromoCover() {
        return promoCover;
    }

    public void setPromoCover(String promoCover) {
        this.promoCover = promoCover;
    }

    public void setPromoTime(String promoTime) {
        this.promoTime = promoTime;
    }

    public String getEditorTitle() {
        return editorTitle;
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getEditorWordDesc() {
        return editorWordDesc;
    }

    public String getGooglePlayUrl() {
        return googlePlayUrl;
    }

    // Names the recommend screens read these fields by.
    public String getDisplayName() {
        return getName();
    }

    public String getBrief() {
        return briefDescription;
    }

    /** The editor's words when there are some, else the brief description. */
    public String getDescription() {
        return TextUtils.isEmpty(editorWordDesc) ? briefDescription : editorWordDesc;
    }

    public String getSizeText() {
        return getSize();
    }

    public String[] getScreenshots() {
        return photos;
    }

    public String[] getPreviewImages() {
        return smallPhotos;
    }

    public String getSmallIconUrl() {
        return getIconUrl();
    }

    public String getTitle() {
        return getName();
    }

    public String getDetail() {
        return briefDescription;
    }

    /**
     * Alias of getDownloadCountText, sharing its cache.
     */
    public String getInstallCount(Context context) {
        return getDownloadCountText(context);
    }

    public int getMinSdk() {
        return minSdkVersion;
    }

    /** The promotion cover, else the first photo. */
    public String getImageUrl() {
        // If promoCover is empty and there are no photos, promoCover itself is returned, which may
        // be null or empty; photos[0] can also be null, since the deserializer keeps JSON nulls in
        // the array.
        return !TextUtils.isEmpty(promoCover) || photos == null || photos.length == 0 ? promoCover : photos[0];
    }

    public void setSourceId(int sourceType) {
        setSourceType(sourceType);
    }

    public static class AppInfoTag {

    }

    public static class AppInfoDeserializer implements JsonDeserializer<AppInfo> {
        @Override
        public AppInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            AppInfo appInfo = null;
            // Any JSON that is not an object, such as an array or a null literal, yields a null
            // AppInfo rather than an exception.
            if (json.isJsonObject()) {
                JsonObject jobj = json.getAsJsonObject();
                JsonConfig jsonCfg = new JsonConfig(jobj);
                long id = jsonCfg.getLong("id");
                String name = jsonCfg.getString("name");
                String briefDescription = jsonCfg.getString("descbrief");
                // "description" wins over "descbrief" whenever the key is present.
                if (jobj.has("description"))
                    briefDescription = jsonCfg.getString("description");
                String version = jsonCfg.getString("version");
                int versionCode = jsonCfg.getInt("versioncode");
                int minSdkVersion = jsonCfg.getInt("minsdkversion");
                String category = jsonCfg.getString("class");
                // The icon is chosen by size preference; see pickIconUrl.
                String iconUrl = pickIconUrl(jsonCfg);
                String size = jsonCfg.getString("size");
                float rating = jsonCfg.getFloat("userrate");
                int rateCount = jsonCfg.getInt("ratetimes");
                int commentCount = jsonCfg.getInt("commenttimes");
                int downloadCount = jsonCfg.getInt("downtimes");
                String packagename = jsonCfg.getString("packagename");
                String developer = jsonCfg.getString("developer");
                String publishTime = jsonCfg.getString("pubtime");
                String downloadUrl = jsonCfg.getString("directurl");
                boolean favourited = jsonCfg.getBoolean("favourited");
                int myRate = jsonCfg.getInt("myrate", -1);
                String source = jsonCfg.getString("source");
                JsonArray jsonArray = jsonCfg.getArray("photos");
                int photoSize = 0;
                String[] photoUrls = null;
                // The assignment inside the condition records the size; a missing or empty
                // "photos" array leaves photoUrls null rather than an empty array.
                if (null != jsonArray && (photoSize = jsonArray.size()) > 0) {
                    photoUrls = new String[photoSize];
                    for (int i = 0; i < photoSize; i++) {
                        JsonElement elem = jsonArray.get(i);
                        // A JSON null becomes a null entry instead of failing in getAsString, so
                        // positions still match the server's list.
                        if (elem instanceof JsonNull) {
                            photoUrls[i] = null;
                        } else {
                            photoUrls[i] = elem.getAsString();
                        }
                    }
                }
                // The other arrays go through JsonConfig.toStringArray rather than the null-aware
                // loop above.
                String[] smallPhotos = JsonConfig.toStringArray(jsonCfg.getArray("photos_s"));
                String cornerMark = jsonCfg.getString("cornermark");
                String[] marks = JsonConfig.toStringArray(jsonCfg.getArray("marks"));

                String[] labels = JsonConfig.toStringArray(jsonCfg.getArray("labels"));
                String addTime = jsonCfg.getString("addtime");
                String promoCover = jsonCfg.getString("promocover");
                String promoTime = jsonCfg.getString("promotime");
                String editorTitle = jsonCfg.getString("editortitle");
                String editorWords = jsonCfg.getString("editorworddesc");
                String hash = jsonCfg.getString("hash");
                String googlePlayUrl = jsonCfg.getString("googleplayurl");
                // All values are read first and only then copied into a fresh instance.
                appInfo = new AppInfo();
                appInfo.setId(id);
                appInfo.setAppName(name);
                appInfo.setBriefDescription(briefDescription);
                appInfo.setVersion(version);
                appInfo.setVersionCode(versionCode);
                appInfo.setMinSdkVersion(minSdkVersion);
                appInfo.setCategory(category);
                appInfo.setIcon(iconUrl);
                appInfo.setSize(size);
                appInfo.setRating(rating);
                appInfo.setRateCount(rateCount);
                appInfo.setCommentCount(commentCount);
                // Going through the setter also clears the cached download label, though a fresh
                // instance has none.
                appInfo.setDownloadCount(downloadCount);
                appInfo.setPackageName(packagename);
                appInfo.setDeveloper(developer);
                appInfo.setPublishTime(publishTime);
                appInfo.setFavourited(favourited);
                appInfo.setMyRate(myRate);
                appInfo.setDownloadUrl(downloadUrl);
                appInfo.setPhotos(photoUrls);
                appInfo.setAddTime(addTime);
                // Also sets the source type, which changes the constructor's 1024 to 2048 only
                // when the source is "haina".
                appInfo.setSource(source);
                appInfo.setCornerMark(cornerMark);
                appInfo.setMarks(marks);
                appInfo.setLabels(labels);
                appInfo.setSmallPhotos(smallPhotos);
                appInfo.setPromoCover(promoCover);
                appInfo.setPromoTime(promoTime);
                // These four fields have no setters, so the nested deserializer writes the private
                // fields directly.
                appInfo.editorTitle = editorTitle;
                appInfo.editorWordDesc = editorWords;
                appInfo.hash = hash;
                appInfo.googlePlayUrl = googlePlayUrl;
            }
            return appInfo;
        }

        /**
         * Prefers the 72 icon, then 48, then 32. A null or empty value falls through to the next
         * one, and the 32 value is returned as is even when it is empty.
         */
        private String pickIconUrl(JsonConfig jsonCfg) {
            String iconUrl = jsonCfg.getString("icon72");
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = jsonCfg.getString("icon48");
                if (TextUtils.isEmpty(iconUrl)) {
                    iconUrl = jsonCfg.getString("icon32");
                }
            }
            return iconUrl;
        }
    }
}
