/*
 * Plain holder for a parsed server reply, grouped into update, syncword, hotword and feedback
 * sections, each with a presence flag and its strings.
 */
package com.quararex.input.lexicon;

/**
 * 服务器应答的内容，由ServerProtocol.parseServerResponse填写，各段都可缺省。
 */
public final class UpdateInfo {
	/** update段：url和md5sum都不为空 */
	public boolean hasUpdate;
	/** update.wlan_is，1表示在wifi下静默下载 */
	public int wlanFlag;
	/**
	 * Read these only when hasUpdate is true; each later section pairs its strings with its own
	 * flag the same way.
	 */
	public String updateUrl;
	public String updateVersion;
	public String updateMd5;
	public String updateMessage;

	/** syncword段存在 */
	public boolean hasSyncWord;
	public String syncWordUrl;
	public String syncWordMd5;
	public String syncWordMessage;
	public String syncWordTime;

	/** hotword段存在 */
	public boolean hasHotword;
	public String hotwordUrl;
	public String hotwordMd5;
	public String hotwordMessage;
	public String hotwordTime;

	/** feedback段存在 */
	public boolean hasFeedback;
	/** feedback.flag大于0 */
	public boolean feedbackFlag;
	public String feedbackMessage;
}
