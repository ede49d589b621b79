package com.torrotra.healthchecks.transport;

import com.torrotra.healthchecks.indicators.Status;

import java.util.Map;

/**
 * The interface of health reporting
 *
 */
public interface IHealth {

    /**
     * Overall status of the report.
     */
    Status getStatus();

    /**
     * Extra named values, keyed by detail name.
     */
    Map<String, Object> getDetails();

}
