/*
 * Immutable record of a saved place or staff entry, with identity based on id and a mutable staff
 * id. Equal favorites share an id, and sorting orders them by name.
 */
package com.evmetia.medinav3.favorites;

public class Favorite implements Comparable<Favorite>{
    private final int venueId;
    private final int id;
    private final String mapId;
    private final String name;
    private final String address;
    private final boolean isInside;
    private final boolean isStaff;

    /**
     * Only set through setStaffId and stays 0 until then; read when opening a staff profile.
     */
    private int staffId;

    public Favorite(int venueId, int id, String mapId, String name, String address, boolean isInside, boolean isStaff) {
        this.venueId = venueId;
        this.id = id;
        this.mapId = mapId;
        this.name = name;
        this.address = address;
        this.isInside = isInside;
        this.isStaff = isStaff;
    }

    public int getVenueId() {
        return venueId;
    }

    public int getId() {
        return id;
    }

    public String getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isInside() {
        return isInside;
    }

    public boolean isStaff() {
        return isStaff;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    int getStaffId() {
        return staffId;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id decides equality, so favorites with the same id but different names or
        // venues are equal.
        if (!(o instanceof Favorite)) return false;
        Favorite other = (Favorite) o;
        return this.id == other.id;
    }

    @Override
    public int hashCode() {
        // The id alone, as equals compares it.
        return id;
    }

    /**
     * Case-sensitive String order of names; a null name throws NullPointerException, and favorites
     * with different ids but equal names compare as 0.
     */
    @Override
    public int compareTo(Favorite o) {
        return getName().compareTo(o.getName());
    }
}
