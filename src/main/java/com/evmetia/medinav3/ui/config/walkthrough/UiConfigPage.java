/*
 * Holds one walkthrough page read by Gson. The localized getters share the private text helper,
 * which picks the requested language's entry or falls back to "en". Colours and URLs are returned
 * as stored, and isLearnMoreButtonAvailable decides whether the button appears.
 */
package com.evmetia.medinav3.ui.config.walkthrough;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * A walkthrough page: header image, colours ("#RRGGBB"), title and subtitle by language (the
 * "en" text when the language has none), and an optional learn-more button with its URL.
 */
public class UiConfigPage implements Serializable {
    @SerializedName("headerImageUrl")
    private String headerImageUrl;
    @SerializedName("pageBackgroundColor")
    private String pageBackgroundColor;
    @SerializedName("title")
    private Map<String, String> title;
    @SerializedName("titleColor")
    private String titleColor;
    @SerializedName("subtitle")
    private Map<String, String> subtitle;
    @SerializedName("subtitleColor")
    private String subtitleColor;
    @SerializedName("learnMoreText")
    private Map<String, String> learnMoreText;
    @SerializedName("learnMoreBtnBackgroundColor")
    private String learnMoreBtnBackgroundColor;
    @SerializedName("learnMoreBtnTextColor")
    private String learnMoreBtnTextColor;
    @SerializedName("urlToOpen")
    private String urlToOpen;

    /**
     * Returns null when the map is absent, and also when neither the language nor "en" is present;
     * e.g. title {"en": "Welcome", "de": "Willkommen"} gives "Willkommen" for "de" and "Welcome"
     * for "fr".
     */
    private static String text(Map<String, String> texts, String language) {
        if (texts == null) {
            return null;
        }
        return texts.containsKey(language) ? texts.get(language) : texts.get("en");
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public String getPageBackgroundColor() {
        return pageBackgroundColor;
    }

    public String getTitle(String language) {
        return text(title, language);
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getSubtitle(String language) {
        return text(subtitle, language);
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    /**
     * Whether the page has a learn-more button: a text and a URL.
     */
    public boolean isLearnMoreButtonAvailable() {
        // Checks only that some text exists, not one for the current language, so getLearnMoreText
        // can still fall back to "en" or to null.
        return learnMoreText != null && !learnMoreText.isEmpty() && urlToOpen != null && !urlToOpen.isEmpty();
    }

    public String getLearnMoreText(String language) {
        return text(learnMoreText, language);
    }

    public String getLearnMoreBtnBackgroundColor() {
        return learnMoreBtnBackgroundColor;
    }

    public String getLearnMoreBtnTextColor() {
        return learnMoreBtnTextColor;
    }

    public String getUrlToOpen() {
        return urlToOpen;
    }
}
