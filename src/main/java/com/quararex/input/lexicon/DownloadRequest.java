/*
 * Plain holder for one download's parameters; callers set the fields directly.
 */
package com.quararex.input.lexicon;

/**
 * 一次文件下载的参数：下载地址、文件的MD5、记录上次MD5的配置键、保存目录和文件名。
 */
final class DownloadRequest {
	String url;
	String md5sum;
	String prefKey;
	String directory;
	String fileName;
}
