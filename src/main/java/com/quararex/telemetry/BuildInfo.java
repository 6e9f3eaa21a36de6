package com.quararex.telemetry;

import java.lang.reflect.Field;

public final class BuildInfo {

	private String model;
	private String product;
	private String osVersion;
	private String osName;
	private String board;
	private String brand;
	private String device;
	private String hardware;
	private String bootloader;
	private String display;
	private String manufacturer;
	private String fingerprint;
	private String buildId;
	private String release;

	public final String getOsVersion() {
		return this.osVersion;
	}

	public final void setOsName(String osName) {
		this.osName = osName;
	}

	public final String getModel() {
		return this.model;
	}

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	public final String getManufacturer() {
		return this.manufacturer;
	}

	public final void setOsVersion(String value) {
		this.osVersion = value;
	}

	public final void setModel(String value) {
		this.model = value;
	}

	public final void setProduct(String value) {
		this.product = value;
	}

	public final void setBoard(String value) {
		this.board = value;
	}

	public final void setDevice(String value) {
		this.device = value;
	}

	public final void setHardware(String value) {
		this.hardware = value;
	}

	public final void setBootloader(String value) {
		this.bootloader = value;
	}

	public final void setDisplay(String value) {
		this.display = value;
	}

	public final void setManufacturer(String value) {
		this.manufacturer = value;
	}

	public final void setFingerprint(String value) {
		this.fingerprint = value;
	}

	public final void setBuildId(String value) {
		this.buildId = value;
	}

	public final void setRelease(String value) {
		this.release = value;
	}

	@Override
	public final String toString() {
		String buildInfo = "";
		try {
			Class<?> clazz = this.getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				String value = (String) field.get(this);
				buildInfo += field.getName() + ": " + value;
				buildInfo += "\n";
			}
		} catch (Exception ex) {
		}
		return buildInfo;
	}

}
