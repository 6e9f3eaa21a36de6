package com.quararex.telemetry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {

	public static String readStream(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "utf8"));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
				sb.append('\n');
			}
			reader.close();
			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List readLines(File fp) throws IOException 
	{
		FileReader freader = new FileReader(fp);
		BufferedReader reader = new BufferedReader(freader);

		List list = new ArrayList();
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			}
			list.add(line);
		}
		reader.close();
		freader.close();
		return list;
	}

	public static String readFile(String filename) throws IOException {
		File f = new File(filename);
		if (!f.exists()) {
			return null;
		}
		InputStream ins = new FileInputStream(f);
		char[] buf = new char[1024];
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(ins,
				"utf8"));
		int count;
		while ((count = reader.read(buf)) != -1) {
			sb.append(buf, 0, count);
		}
		ins.close();
		reader.close();
		return sb.toString();
	}
}
