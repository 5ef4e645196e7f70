/*
 * Orders saved Wi-Fi configurations by ascending priority when passed to a sort.
 */
package com.example.sonixvideostream;

import android.net.wifi.WifiConfiguration;

import java.util.Comparator;

class WifiPriorityComparator implements Comparator {
  final WifiAdmin wifiAdmin;
  
  WifiPriorityComparator(WifiAdmin wifiadmin) {
    wifiAdmin = wifiadmin;
  }
  
  @Override
public int compare(Object obj, Object obj1) {
    // Both arguments must be WifiConfiguration objects, or the cast throws ClassCastException.
    int comparePriority = comparePriority((WifiConfiguration)obj, (WifiConfiguration)obj1);
    return comparePriority;
  }
  
  public int comparePriority(WifiConfiguration wifiConfig1, WifiConfiguration wifiConfig2) {
    // Priorities 2 and 5 give -3, so the lower priority sorts first.
    int result = wifiConfig1.priority - wifiConfig2.priority;
    return result;
  }
}
