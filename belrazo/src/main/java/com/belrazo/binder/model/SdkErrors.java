/*
 * Defines three integer agent error codes, numbered consecutively from 40301 to 40303.
 */
package com.belrazo.binder.model;

public interface SdkErrors {

    public static final int AGENT_ERROR_INVALID_PASSCODE = 40301;
    public static final int AGENT_ERROR_INVALID_TIMESTAMP = 40302;
    public static final int AGENT_ERROR_INVALID_PATH = 40303;
}
