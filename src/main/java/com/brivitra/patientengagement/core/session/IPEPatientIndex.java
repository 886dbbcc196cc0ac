/*
 * Declares a single getter for the patient's integer index.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A patient with an index among the patients that the signed-in user may see.
 */
public interface IPEPatientIndex {
    int getPatientIndex();
}
