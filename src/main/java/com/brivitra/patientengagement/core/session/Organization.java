/*
 * Loads the organisation from a bundled JSON asset with Gson and acts as both the organisation and
 * its own theme, with colours taken from the Theme map by BrandedColor name. It can travel in a
 * Parcel, but the parcel carries only the id, name, server URL and theme, in that fixed order.
 * Service URLs are not carried and come back empty through getServiceUrls. writeToParcel and the
 * Parcel constructor must stay in step.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The organisation's entry, read from the organisation settings asset.
 */
public class Organization implements IPEOrganization, IPETheme, Parcelable {
    /**
     * Asset file name read by fromAsset; its JSON keys match the SerializedName annotations below.
     */
    public static final String ASSET = "mychart-organization.json";

    @SerializedName("OrgId")
    private String organizationId;
    @SerializedName("Name")
    private String name;
    @SerializedName("ServerUrl")
    private String serverUrl;
    /**
     * The bases of the services that the portal library calls directly (such as its issue
     * reports), and the bases that stand for them on this installation.
     */
    /**
     * The branding colours ("#RRGGBB") by BrandedColor name.
     */
    @SerializedName("Theme")
    private java.util.Map<String, String> theme;
    /**
     * Null when the JSON has no ServiceUrls key; getServiceUrls hides that from callers.
     */
    @SerializedName("ServiceUrls")
    private java.util.Map<String, String> serviceUrls;

    public Organization(String organizationId, String name, String serverUrl) {
        this.organizationId = organizationId;
        this.name = name;
        this.serverUrl = serverUrl;
    }

    public static Organization fromAsset(Context context) {
        // Gson fills the fields by reflection without using the public constructor, and a key
        // missing from the JSON leaves its field null.
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Organization.class);
        } catch (Exception e) {
            // Any read or parse failure becomes an IllegalStateException that names the asset and
            // keeps the cause.
            throw new IllegalStateException("Unable to read " + ASSET, e);
        }
    }

    @Override
    public String getOrganizationId() {
        return organizationId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public IPETheme getTheme() {
        // The organisation is its own theme, so the theme reads the organisation's colour map.
        return this;
    }

    /**
     * The organisation's colour, black when it names none.
     */
    @Override
    public int getBrandedColor(android.content.Context context, BrandedColor color) {
        // Looked up by the enum constant's name, so TINT_COLOR reads the entry "TINT_COLOR".
        String value = theme == null ? null : theme.get(color.name());
        // parseColor accepts values such as "#336699" and throws IllegalArgumentException on a
        // malformed one.
        return value == null ? android.graphics.Color.BLACK : android.graphics.Color.parseColor(value);
    }

    public java.util.Map<String, String> getServiceUrls() {
        // Never null: with no map read, a new empty map is returned each time, and changes to it
        // are not kept.
        return serviceUrls == null ? new java.util.HashMap<>() : serviceUrls;
    }

    /**
     * Reads in the exact order writeToParcel writes: id, name, server URL, theme.
     */
    protected Organization(Parcel in) {
        organizationId = in.readString();
        name = in.readString();
        serverUrl = in.readString();
        // readMap fills the map it is given, so the map must exist first; theme is therefore never
        // null after unparcelling.
        theme = new java.util.HashMap<>();
        in.readMap(theme, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId);
        dest.writeString(name);
        dest.writeString(serverUrl);
        // An empty map is written in place of a null one, so there is always a map to read back.
        dest.writeMap(theme == null ? new java.util.HashMap<>() : theme);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
