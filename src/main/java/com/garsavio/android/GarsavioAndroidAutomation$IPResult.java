package com.garsavio.android;

/**
 * Address and host name shown by the display info toast.
 */
class GarsavioAndroidAutomation$IPResult {
    String hostAddress;
    String hostName;
}
