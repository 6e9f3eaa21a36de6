/*
 * Fills a new BuildInfo with the operating system name, release and the device's identifying Build
 * fields.
 */
package com.quararex.telemetry;

import android.os.Build;

public final class DeviceInfoProvider {

	public static BuildInfo getBuildInfo() {
		BuildInfo info = new BuildInfo();
		info.setOsName("Android");
		// The release string goes into both osVersion and release, so the two always match.
		info.setOsVersion(Build.VERSION.RELEASE);
		info.setRelease(Build.VERSION.RELEASE);
		info.setModel(Build.MODEL);
		info.setProduct(Build.PRODUCT);
		info.setBoard(Build.BOARD);
		info.setBrand(Build.BRAND);
		info.setDevice(Build.DEVICE);
		info.setHardware(Build.HARDWARE);
		info.setBootloader(Build.BOOTLOADER);
		info.setDisplay(Build.DISPLAY);
		info.setManufacturer(Build.MANUFACTURER);
		info.setFingerprint(Build.FINGERPRINT);
		info.setBuildId(Build.ID);
		return info;
	}
}
