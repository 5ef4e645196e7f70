package com.example.sonixvideostream;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds the drone's network to the phone's configured networks and joins it.
 */
public class WifiAdmin {
	private final WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/** An open network when the password is empty, else a WPA one. */
	public WifiConfiguration createWifiConfig(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (password.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/**
	 * Adds the network above every configured one and enables it. Returns false when the system
	 * refuses it.
	 */
	@SuppressWarnings("unchecked")
	public boolean addNetwork(WifiConfiguration config) {
		List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
		if (configured != null && !configured.isEmpty()) {
			List<WifiConfiguration> sorted = new ArrayList<WifiConfiguration>(configured);
			Collections.sort(sorted, new WifiPriorityComparator(this));
			config.priority = sorted.get(sorted.size() - 1).priority + 1;
		}
		int netId = wifiManager.addNetwork(config);
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}
}
