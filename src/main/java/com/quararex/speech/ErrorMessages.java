/*
 * Message tables for SpeechException, one per error type; an entry's position is its index, so its
 * code is the type's base plus that position, and reordering entries changes the codes.
 */
package com.quararex.speech;

public final class ErrorMessages {
	
	/**
	 * Record Error Message
	 */
	public static final String[] recordErrors = { "参数不能为空", "保存录音设置失败",
			"无法支持的录音格式", "无效的文件路径", "错误的采样率", "端点检测设置失败", "端点检测时长超出范围",
			"录音时长超出范围", "返回结果格式不正确", "用户授权异常", "启动录音失败",
			"无法读写文件", "识别结果返回时长超出范围",
			"服务器连接时长超出范围", "数据传输时长超出范围" };

	/**
	 * Network Error Messages 
	 */
	public static final String[] networkErrors = { "未插入sd卡", "没有网络连接", "网络连接超时",
			"无效的参数", "无法解析的结果", "没有匹配的结果", "端点检测超时", "录音时长超时", "网络通信异常"};
	
	/**
	 * User Cancel Messages
	 */
	public static final String[] userKeyMessages = {"用户按下停止键","用户按下取消键","用户按下返回键"};
}
