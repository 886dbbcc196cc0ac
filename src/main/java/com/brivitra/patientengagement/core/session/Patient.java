/*
 * Holds a patient's name and index, fixed at construction, for both the person and the index
 * interfaces.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A patient as the portal server names it on sign-in.
 */
public class Patient implements IPEPatient, IPEPatientIndex {
    private final String name;
    /**
     * Nothing here checks the index's range.
     */
    private final int patientIndex;

    public Patient(String name, int patientIndex) {
        this.name = name;
        this.patientIndex = patientIndex;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPatientIndex() {
        return patientIndex;
    }
}
