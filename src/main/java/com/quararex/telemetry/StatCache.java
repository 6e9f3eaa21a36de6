package com.quararex.telemetry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatCache {

	public static String readCache(String filePath) {
		String content = null;
		try {
			content = FileUtils.readFile(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	public static void appendRecord(String filePath, int recordType,
			JSONObject record) throws IOException {
		try {
			JSONObject jobj = null;
			JSONArray jarray = null;
			String content = FileUtils.readFile(filePath);
			if (content != null) {
				jobj = new JSONObject(content);
				if (recordType == 0) {
					if (jobj.has("Onstarts")) {
						jarray = jobj.getJSONArray("Onstarts");
					} else {
						jarray = new JSONArray();
						jobj.put("Onstarts", jarray);
					}
				} else if (recordType == 1) {
					if (jobj.has("CustomEvents")) {
						jarray = jobj.getJSONArray("CustomEvents");
					} else {
						jarray = new JSONArray();
						jobj.put("CustomEvents", jarray);
					}
				} else {
					if (jobj.has("Service.Errors")) {
						jarray = jobj.getJSONArray("Service.Errors");
					} else {
						jarray = new JSONArray();
						jobj.put("Service.Errors", jarray);
					}
				}
				jarray.put(record);
			} else {
				jarray = new JSONArray();
				jarray.put(record);
				jobj = new JSONObject();
				if (recordType == 0) {
					jobj.put("Onstarts", jarray);
				} else if (recordType == 1) {
					jobj.put("CustomEvents", jarray);
				} else {
					jobj.put("Service.Errors", jarray);
				}
			}
			content = jobj.toString();

			File f = new File(filePath);
			String dirPath = f.getParent();
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!f.exists()) {
				f.createNewFile();
			}
			if (!content.equals("")) {
				FileWriter writer = new FileWriter(f);
				try {
					writer.write(content);
				} finally {
					writer.close();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
