package com.quararex.telemetry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class TelephonyInfo {

	private String lineNumber;
	private String deviceId;
	private String simOperatorName;
	private String networkOperatorName;
	private String networkOperator;
	private String simCountryIso;
	private String networkType;
	private String phoneType;

	public final String getLineNumber() {
		return this.lineNumber;
	}

	public final void setLineNumber(String value) {
		this.lineNumber = value;
	}

	public final String getDeviceId() {
		return this.deviceId;
	}

	public final void setDeviceId(String value) {
		this.deviceId = value;
	}

	public final String getSimOperatorName() {
		return this.simOperatorName;
	}

	public final void setSimOperatorName(String value) {
		this.simOperatorName = value;
	}

	public final String getNetworkOperatorName() {
		return this.networkOperatorName;
	}

	public final void setNetworkOperatorName(String value) {
		this.networkOperatorName = value;
	}

	public final String getNetworkOperator() {
		return this.networkOperator;
	}

	public final void setNetworkOperator(String value) {
		this.networkOperator = value;
	}

	public final String getSimCountryIso() {
		return this.simCountryIso;
	}

	public final void setSimCountryIso(String value) {
		this.simCountryIso = value;
	}

	public final String getNetworkType() {
		return this.networkType;
	}

	public final void setNetworkType(String value) {
		this.networkType = value;
	}

	public final String getPhoneType() {
		return this.phoneType;
	}

	public final void setPhoneType(String value) {
		this.phoneType = value;
	}

	@Override
	public final String toString() {
		String text = "";
		try {
			Class<?> clazz = this.getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				String methodName = "get" + Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
				Method method = clazz.getMethod(methodName);
				String value = (String) method.invoke(this);
				text += field.getName() + ": " + value;
				text += "\n";
			}
		} catch (Exception ex) {
		}
		return text;
	}

}
