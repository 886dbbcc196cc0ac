package com.brivitra.patientengagement.core.session;

/**
 * A patient whose record the session shows.
 */
public interface IPEPatient extends IPEPerson {
}
