/*
 * Holds one grid tile's title and drawable resource id. PaymentBaseFragment fills it through the
 * setters and hands the list to PaymentOptionsAdapter.
 */
package sil.com.demoyoucloud.model;

/**
 * A menu tile: its title and its icon's drawable resource id.
 */
public class AppItem {
    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
