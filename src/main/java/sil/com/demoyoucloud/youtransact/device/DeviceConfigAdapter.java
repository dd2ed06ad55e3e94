/*
 * Shows a list of device configuration items in an expandable list, with one header row per item
 * and one child row under each header. The header shows the item's name, or its id when the name
 * is blank. The single child row shows the item's minimum and current version. Row ids are
 * positions, and the list holds the caller's list by reference.
 */
package sil.com.demoyoucloud.youtransact.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cardreader.sdk.mdm.ConfigItem;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;

public class DeviceConfigAdapter extends BaseExpandableListAdapter {

    private List<ConfigItem> items;

    /**
     * A null list becomes an empty list, so getGroupCount returns 0 and the view methods never
     * dereference null.
     */
    public DeviceConfigAdapter(List<ConfigItem> items) {
        super();
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has exactly one child, so the child object is the group's own ConfigItem and
        // childPosition is not used.
        return this.getGroup(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, this is always 0 for valid positions.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ConfigItem configItem = items.get(groupPosition);

        // A recycled row is reused as it is and only its text is replaced; a new row is inflated
        // only when none is given.
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(parent.getContext());
            convertView = infalInflater.inflate(R.layout.you_mdm_device_config_item, null);
        }

        TextView minVersion = (TextView) convertView.findViewById(R.id.minVersionFld);
        minVersion.setText(configItem.getMinVersion());

        TextView currentVersion = (TextView) convertView.findViewById(R.id.currentVersionFld);
        currentVersion.setText(configItem.getCurrentVersion());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group expands to one row with the version fields.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are list positions and change when items are inserted or removed, which is why
        // hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final ConfigItem group = items.get(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.you_expandable_list_header, null);
        }

        TextView listHeader = (TextView) convertView .findViewById(R.id.lblListHeader);
        // Falls back to the item id when it has no name
        String displayName = StringUtils.isNotBlank(group.getName())?group.getName():String.valueOf(group.getId());
        listHeader.setText(displayName);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
