/*
 * Single callback that receives the DirectionResult type defined by GoogleDirectionHelper for the
 * computed leg.
 */
package com.evmetia.sdk.map.manager;

import com.evmetia.sdk.map.utils.GoogleDirectionHelper;

/**
 * An outdoor leg's directions, once the directions service computed them.
 */
public interface OutsideNavigationEventListener {
    void onOutsideRouteCalculated(GoogleDirectionHelper.DirectionResult result);
}
