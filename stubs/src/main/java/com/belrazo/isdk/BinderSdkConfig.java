package com.belrazo.isdk;

/**
 * Stand-in for the internal binder SDK's start-up settings. cachePath is where RETRIEVE_PROPERTY
 * copies files (the system temp folder when empty).
 */
public class BinderSdkConfig {
    public String appName;
    public String appPackageName;
    public String domainUrl;
    public String domainWss;
    public String cachePath;
}
