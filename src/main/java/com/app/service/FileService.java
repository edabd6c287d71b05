/*
 * Stores a name and pass pair in an app-private file named by the caller as "name:pass", and reads
 * such a file back into a map keyed name and pass.
 */
package com.app.service;

import android.content.Context;

import com.app.utils.StreamTools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FileService {

	public Context context;

	public FileService(Context context) {
		this.context = context;
	}

	/**
	 * 将数据写入内存
	 * 
	 * @param name
	 *            用户名
	 * @param pass
	 *            密码
	 * @return 是否写入成功
	 */
	public boolean saveToRom(String name, String pass, String spinnerName) {
		boolean result = false;

		try {
			// 根据file名称建立文件
			FileOutputStream outputStream = context.openFileOutput(spinnerName,
					Context.MODE_PRIVATE);
			// Reading splits at the first colon, so a colon inside name would shift the rest into
			// pass, while colons in pass survive.
			String content = name + ":" + pass;
			byte[] bytes = content.getBytes();
			outputStream.write(bytes);
			outputStream.flush();
			outputStream.close();
			result = true;
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * 读取文件信息
	 * 
	 * @param filename
	 * @return
	 */
	public Map<String, String> readFile(String filename) {

		// Stays null, and is returned as null, when opening or reading the file throws, since the
		// exception is caught.
		Map<String, String> map = null;
		try {
			//读取内存文件
			FileInputStream inputStream = context.openFileInput(filename);
			//调用StreamTools将内存中的文件读取为字符串
			String returnData = StreamTools.getValue(inputStream);

			String[] split = returnData.split(":", 2);
			if (split.length > 0) {
				map = new HashMap<String, String>();
				map.put("name", split[0]);
				map.put("pass", split[1]);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return map;
	}

}
