/*
 * Holds one upgrade entry's text values in public fields, with no logic or validation.
 */
package com.quararex.input.lexicon;

public final class UpgradeInfo {
    public String channel;
    public String url;
    public String md5sum;
    public String version;
    public String type;
    public String message;
}
