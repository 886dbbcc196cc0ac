/*
 * Implemented by the SDK's entry point, which passes itself to AnalyticsKit.init so the kit can
 * read the application context and environment.
 */
package com.evmetia.sdk.core.interfaces;

import android.content.Context;

import com.evmetia.sdk.core.enums.Environment;

/**
 * What the SDK's kits read from the started SDK.
 */
public interface IEvmetiaSdk {
    Context getContext();

    Environment getEnvironment();
}
