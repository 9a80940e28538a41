/*
 * Plain holder of network and Wi-Fi state with public fields and no behavior. Every string field
 * starts as "(Unknown)", so an unfilled value prints that text rather than null. Booleans start
 * false, signalStrength starts at 0, and interfaces is an empty raw list.
 */
package com.garsavio.device;

import java.util.ArrayList;

public class DeviceInfo {
    public String ssid = "(Unknown)";
    public String bssid = "(Unknown)";
    public boolean wifiEnabled;
    public String ipAddress = "(Unknown)";
    public ArrayList interfaces = new ArrayList();
    public String macAddress = "(Unknown)";
    public String gateway = "(Unknown)";
    public String dnsServer = "(Unknown)";
    public String netmask = "(Unknown)";
    public boolean connected;
    public boolean hidden;
    public String frequency = "(Unknown)";
    public String capabilities = "(Unknown)";
    public float signalStrength;
    public boolean active;
    public boolean secure;
    public boolean roaming;
    public boolean metered;
}
