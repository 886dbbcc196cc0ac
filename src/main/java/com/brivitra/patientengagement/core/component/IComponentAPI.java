package com.brivitra.patientengagement.core.component;

/**
 * A component that the app registers with the ComponentAPIProvider.
 */
public interface IComponentAPI {
}
