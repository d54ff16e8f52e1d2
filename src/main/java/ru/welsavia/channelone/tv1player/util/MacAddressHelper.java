/*
 * Reads the Wi-Fi MAC address once into one process-wide instance, so later callers get the stored
 * string without touching the network API again. Until setupMacAddressString has run, or when it
 * finds nothing, getMacAddress returns the placeholder.
 */
package ru.welsavia.channelone.tv1player.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Keeps the MAC address of the device's Wi-Fi interface, read at SDK init. Where the system hides
 * it, the placeholder 02:00:00:00:00:00 stands in, as Android itself reports.
 */
public class MacAddressHelper {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";
    private static final MacAddressHelper INSTANCE = new MacAddressHelper();

    /**
     * Volatile because setup may run on one thread and reads on another; the field is only ever
     * assigned a whole, finished string.
     */
    private volatile String macAddress = DEFAULT_MAC;

    private MacAddressHelper() {
    }

    public static MacAddressHelper getInstance() {
        return INSTANCE;
    }

    public void setupMacAddressString() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) continue;
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) continue;
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) builder.append(':');
                    // A negative byte prints as its unsigned value, so the bytes 0x0A and -1
                    // become 0A:FF.
                    builder.append(String.format("%02X", b));
                }
                macAddress = builder.toString();
            }
        } catch (Exception e) {
            // On failure the field keeps the last value set, which is the placeholder unless a
            // match was already stored.
            Loggi.e("MAC_ADDRESS", e);
        }
    }

    public String getMacAddress() {
        return macAddress;
    }
}
