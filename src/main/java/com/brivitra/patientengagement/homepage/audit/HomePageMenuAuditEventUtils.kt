/*
 * Holds a process-wide buffer of menu audit events and sends them to the web service in batches.
 * logEvent stamps the patient index, then passes the event to the synchronized logAndSubmitEvents.
 * That method drops the event unless the home-page component grants menu-audit access, then
 * appends it. It submits the whole buffer at ten events, on a terminating action, or when
 * flushMenuAuditLogs is called with a non-empty buffer. The buffer is cleared after every
 * submission attempt.
 */
package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex

object HomePageMenuAuditEventUtils {
    /**
     * A buffer of this many events is submitted even mid-interaction.
     */
    private const val sMaxAuditEventBatchSize = 10
    private const val sDeviceSource = "MyChart Android"

    private val _auditedEvents = arrayListOf<HomePageMenuAuditEvent>()

    init {
        _auditedEvents.clear()
    }

    /**
     * Synchronized so that the append, the size check, the submission and the clear act as one
     * step across threads.
     */
    @Synchronized
    private fun logAndSubmitEvents(event: HomePageMenuAuditEvent?, submitAllLogs: Boolean = false) {
        if (!shouldAuditHomePageMenuEvents()) {
            return
        }

        val appAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) ?: return
        
        _auditedEvents.apply {
            if (event != null) {
                add(event)
            }

            // submit after {sMaxAuditEventBatchSize} events,
            // at the end of the menu interaction, or when flushing
            if (size >= sMaxAuditEventBatchSize || (event?.isTerminatingAction() == true) ||
                (submitAllLogs && size > 0)) {
                // submit here
                appAPI.getCurrentPatientContext()?.run {
                    val auditAPI = GeneratedHomePageMenuAuditWebServiceAPI.getApi()
                    // toTypedArray copies the buffer into a new array before it is cleared below,
                    // so the request keeps its events.
                    auditAPI.auditMenuActions(appAPI.getCurrentUserContext(),
                            sDeviceSource,
                            toTypedArray()).run()
                }

                // Runs even when there is no patient context, so those buffered events are dropped
                // without being sent.
                clear()
            }
        }
    }

    /**
     * Returns true only when both components resolve and access is ACCESS_ALLOWED; if either
     * component is missing, the result is false.
     */
    private fun shouldAuditHomePageMenuEvents(): Boolean {
        ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)?.let { homePageAPI ->
            ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.let { applicationAPI ->
                return homePageAPI.hasAccessForHomePageMenuAudit(applicationAPI.getCurrentUserContext()) == ComponentAccessResult.ACCESS_ALLOWED
            }
        }

        return false
    }

    /**
     * Passes no event and forces submission; an empty buffer sends nothing.
     */
    fun flushMenuAuditLogs() {
        logAndSubmitEvents(null, true)
    }

    fun logEvent(event: HomePageMenuAuditEvent) {
        // populate the patient index before logging
        val applicationAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) ?: return
        val patient: IPEPatient? = applicationAPI.getCurrentPatientContext()?.patient
        // With no patient, or a patient that is not an IPEPatientIndex, the index is 0.
        event._patientIndex = (patient as? IPEPatientIndex)?.patientIndex ?: 0

        logAndSubmitEvents(event)
    }
}
