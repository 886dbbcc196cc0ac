/*
 * Declares only a name getter, which IPEPatient inherits.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A person known to the portal.
 */
public interface IPEPerson {
    String getName();
}
