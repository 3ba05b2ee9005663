/*
 * Static maps keyed by string holding each entry's state, completed size and total size, shared
 * across the process.
 */
package com.dralerex.app.download.entity;

import java.util.HashMap;
import java.util.Map;

public class ListState {

	//下载状态
	public static Map<String,Integer> state = new HashMap<String, Integer>();

	//已完成的大小
	public static Map<String,Integer> completeSizes = new HashMap<String, Integer>();

	//文件总大小
	public static Map<String,Integer> fileSizes = new HashMap<String, Integer>();

	
}
