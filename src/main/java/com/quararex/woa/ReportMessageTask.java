/*
 * Dispatches one JSON report, by its type field, to one of three reporter methods, one report at a
 * time.
 */
package com.quararex.woa;

import android.content.Context;

import org.json.JSONObject;

public final class ReportMessageTask implements Runnable {
	private Context context;
	private JSONObject message;
	/**
	 * Static, so every task in the process shares it and no two reports reach the reporter at
	 * once.
	 */
	private static final Object LOCK = new Object();
	
	private MessageReporter reporter = MessageReporter.INSTANCE;
	
	ReportMessageTask(Context context, JSONObject message) {
		this.context = context;
		this.message = message;
	}
	
	@Override
	public void run() {
		if(message==null || message.length()<=0){
			return ;
		}
		try{
			// getString throws when the type key is missing, and the catch below logs that instead
			// of reporting.
			if(ReportMessageType.FIRST_TYPE.equals(message.getString(ReportMessageType.TYPE_KEY))){
				synchronized(LOCK){
					reporter.reportFirstType(this.context, this.message);
				}
			}else if(ReportMessageType.SECOND_TYPE.equals(message.getString(ReportMessageType.TYPE_KEY))){
				synchronized(LOCK){
					reporter.reportSecondType(this.context, this.message);
				}
			}else{
				synchronized(LOCK){
					reporter.reportOtherType(this.context, this.message);
				}
			}
		}catch (Exception e) {
			LogUtil.error("ReportMessageHandler", e.getMessage());
		}
	}

}
