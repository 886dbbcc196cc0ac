/*
 * Holds one image string for each of eight arrow directions, filled by Gson from JSON keys such as
 * arrowUp or arrowDownLeft. Each key name doubles as the arrow id understood by getArrowById,
 * which picks the matching field for a UiArrow. Any direction missing from the JSON stays null.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UiArrowImage {

    @Expose
    @SerializedName("arrowDown") private String down;
    @Expose
    @SerializedName("arrowDownLeft") private String downLeft;
    @Expose
    @SerializedName("arrowDownRight") private String downRight;
    @Expose
    @SerializedName("arrowLeft") private String left;
    @Expose
    @SerializedName("arrowRight") private String right;
    @Expose
    @SerializedName("arrowUp") private String up;
    @Expose
    @SerializedName("arrowUpLeft") private String upLeft;
    @Expose
    @SerializedName("arrowUpRight") private String upRight;

    public String getDown() {
        return down;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public String getUp() {
        return up;
    }

    public String getDownLeft() {
        return downLeft;
    }

    public String getDownRight() {
        return downRight;
    }

    public String getUpLeft() {
        return upLeft;
    }

    public String getUpRight() {
        return upRight;
    }

    /**
     * Matches the arrow's id against the same names used as JSON keys. An id matching none of the
     * eight cases leaves the result null, and a null id makes the String switch throw
     * NullPointerException.
     */
    public String getArrowById(UiArrow uiArrow) {

        String id = uiArrow.getId();
        // Also stays null when the matching direction was absent from the parsed JSON.
        String resultImgUrl = null;

        switch (id) {
            case "arrowUp": {
                resultImgUrl = getUp();
                break;
            }
            case "arrowUpRight": {
                resultImgUrl = getUpRight();
                break;
            }
            case "arrowRight": {
                resultImgUrl = getRight();
                break;
            }
            case "arrowDownRight": {
                resultImgUrl = getDownRight();
                break;
            }
            case "arrowDown": {
                resultImgUrl = getDown();
                break;
            }
            case "arrowDownLeft": {
                resultImgUrl = getDownLeft();
                break;
            }
            case "arrowLeft": {
                resultImgUrl = getLeft();
                break;
            }
            case "arrowUpLeft": {
                resultImgUrl = getUpLeft();
                break;
            }
        }

        return resultImgUrl;
    }
}
