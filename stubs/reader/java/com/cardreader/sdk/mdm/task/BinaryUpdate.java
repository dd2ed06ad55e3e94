// Stand-in for the card reader's SDK: an update of one configuration item to the server's version.
package com.cardreader.sdk.mdm.task;

import com.cardreader.sdk.mdm.ConfigItem;

public class BinaryUpdate {

    private final ConfigItem config;
    private final String version;

    public BinaryUpdate(ConfigItem config, String version) {
        this.config = config;
        this.version = version;
    }

    public ConfigItem getConfig() {
        return config;
    }

    public String getVersion() {
        return version;
    }
}
