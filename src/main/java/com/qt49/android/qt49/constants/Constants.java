package com.qt49.android.qt49.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各界面共享的静态数据
 */
public class Constants {

	/** 发布话题界面是否为新的一次发布（true 时清空上次保存的草稿） */
	public static boolean HAS_FIRST_FOR_PUBLISH = true;

	/** 发布话题的上传图片内容：图片位 id -> Base64 内容 */
	public static Map<String, String> UPLOADCONTENTMAP = new HashMap<String, String>();

	/** 发布话题的上传图片文件名：图片位 id -> 文件名 */
	public static Map<String, String> UPLOADFILENAMES = new HashMap<String, String>();

	/** 已选标签名称 */
	public static List<String> SELECTED_LIST = new ArrayList<String>();

	/** 已选标签：标签名称 -> 标签 id */
	public static Map<String, String> SELECTED_TAG = new HashMap<String, String>();

	/** 用户选择的标签：标签 id -> 标签名称 */
	public static Map<String, String> USER_SELECTED_TAGS = new HashMap<String, String>();
}
