// Stand-in for the card reader's SDK: one configuration item of the reader (firmware, EMV config, ...).
package com.cardreader.sdk.mdm;

public class ConfigItem {

    private final int id;
    private final String name;
    private final String label;
    private final String minVersion;
    private final String currentVersion;

    /** id: the reader's info tag that holds the installed version. */
    public ConfigItem(int id, String name, String label, String minVersion, String currentVersion) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.minVersion = minVersion;
        this.currentVersion = currentVersion;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }
}
