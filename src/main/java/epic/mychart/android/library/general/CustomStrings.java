/*
 * Maps each text an organisation may rename to a default string resource and looks that resource
 * up with a Context; getString always returns the resource's text.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * Texts the organisation may name its own way.
 */
public class CustomStrings {

    public enum StringType {
        MED_ADVICE_TYPE(R.string.wp_message_type_medical_advice),
        CUST_SVC_TYPE(R.string.wp_message_type_customer_service),
        EVISIT_TITLE(R.string.wp_evisit_title);

        private final int text;

        StringType(int text) {
            this.text = text;
        }
    }

    public static String getString(Context context, StringType type) {
        return context.getString(type.text);
    }
}
