/*
 * Field holder that Gson fills by the serialized names. It is used both for successful sign-in
 * answers and for parsing error bodies.
 */
package epic.mychart.android.library.api.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * The portal server's answer to a sign-in.
 */
class LoginResponse {
    /**
     * Keys absent from the body leave the Java defaults: false, 0 or null.
     */
    @SerializedName("Success")
    boolean success;
    @SerializedName("Error")
    String error;
    @SerializedName("Token")
    String token;
    @SerializedName("Name")
    String name;
    @SerializedName("PatientIndex")
    int patientIndex;
    @SerializedName("DeviceToken")
    String deviceToken;
    @SerializedName("PasscodeSetUp")
    boolean passcodeSetUp;
    @SerializedName("BiometricSetUp")
    boolean biometricSetUp;
    @SerializedName("Features")
    java.util.List<String> features;
}
