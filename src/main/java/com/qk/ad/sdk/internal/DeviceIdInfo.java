/*
 * Immutable pair of a device id and a tracking-limited flag; only the id is readable from outside
 * the class.
 */
package com.qk.ad.sdk.internal;

public final class DeviceIdInfo {
  private final String deviceId;
  private final boolean trackingLimited;

  DeviceIdInfo(String deviceId, boolean trackingLimited) {
    this.deviceId = deviceId;
    this.trackingLimited = trackingLimited;
  }

  private boolean isTrackingLimited() {
    return trackingLimited;
  }

  public final String getDeviceId() {
    return deviceId;
  }
}
