/*
 * Holds one configurable text read by Gson, and picks its wording for a language through
 * getLocalizedLabel, which falls back from the full tag to its bare language and then to the plain
 * label.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Map;

/**
 * A text of the UI configuration in several languages, with its colour.
 */
public class UiConfigLabel {
    @SerializedName("label")
    private String label;
    @SerializedName("labels")
    private Map<String, String> labels;
    @SerializedName("fontColor")
    private String fontColor;

    /**
     * The text for the language tag ("en-US"), else for its language ("en"), else the default
     * label.
     */
    public String getLocalizedLabel(String languageTag) {
        if (labels != null && languageTag != null) {
            if (labels.containsKey(languageTag)) {
                return labels.get(languageTag);
            }
            // Keys must match exactly: with labels {"fr": "Carte"} and tag "fr-CA" there is no
            // "fr-CA" key, the language is "fr", so "Carte" is returned; for "de-DE" the default
            // label is returned.
            String language = Locale.forLanguageTag(languageTag).getLanguage();
            if (labels.containsKey(language)) {
                return labels.get(language);
            }
        }
        return label;
    }

    public String getLabel() {
        return label;
    }

    public String getFontColor() {
        return fontColor;
    }
}
