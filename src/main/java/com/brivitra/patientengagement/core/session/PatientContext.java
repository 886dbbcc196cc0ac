/*
 * Wraps a single patient reference, fixed at construction, for the session.
 */
package com.brivitra.patientengagement.core.session;

/**
 * The patient whose record the signed-in user sees.
 */
public class PatientContext {
    private final IPEPatient patient;

    public PatientContext(IPEPatient patient) {
        this.patient = patient;
    }

    public IPEPatient getPatient() {
        return patient;
    }
}
