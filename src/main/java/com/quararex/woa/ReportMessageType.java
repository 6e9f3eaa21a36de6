package com.quararex.woa;

/** The key of a report message's type and its two named values. */
final class ReportMessageType {
	static final String TYPE_KEY = "type";
	static final String FIRST_TYPE = "first";
	static final String SECOND_TYPE = "second";
}
