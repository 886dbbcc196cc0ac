/*
 * Gson model of the menu-audit reply, holding only its Success flag.
 */
package com.brivitra.patientengagement.homepage.audit

import com.google.gson.annotations.SerializedName

data class HomePageMenuAuditResponse(@SerializedName("Success") var success: Boolean) {
}
