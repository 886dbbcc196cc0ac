/*
 * Holds one login method's type string, which Gson serialises under the key Type.
 */
package com.brivitra.patientengagement.authentication.login.models.data;

import com.google.gson.annotations.SerializedName;

/**
 * Another way to log in that the organisation offers.
 */
public class LoginMethod {
    @SerializedName("Type")
    private String type;

    public LoginMethod(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
