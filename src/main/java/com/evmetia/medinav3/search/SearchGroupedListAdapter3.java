/*
 * Backs an expandable list with the full groups and items given to setData, and rebuilds a
 * filtered view of them on every setData call or filter pass. apply walks the groups in order and
 * collects each group's matching rows from the items. It keeps a section header only once a later
 * group under it has rows. Every list getter reads the parallel groups and children lists, indexed
 * by group position. Row taps go to the single registered listener.
 */
package com.evmetia.medinav3.search;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetia.medinav3.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The grouped search list: "Indoor"/"Outdoor" headers and the type groups, each with its rows (in the
 * order of the items, so sorted by distance when measured). The filter keeps the rows whose name
 * contains the text, the groups that still have rows and the headers over them.
 */
public class SearchGroupedListAdapter3 extends BaseExpandableListAdapter implements Filterable {
    /**
     * Unfiltered input, replaced by copies on each setData; apply only reads it.
     */
    private List<SearchListGroupItem> allGroups = new ArrayList<>();
    private List<SearchListItem> allItems = new ArrayList<>();
    /**
     * Filtered view: children.get(i) holds the rows of groups.get(i), and headers get an empty
     * list, so both lists always have the same size.
     */
    private final List<SearchListGroupItem> groups = new ArrayList<>();
    private final List<List<SearchListItem>> children = new ArrayList<>();
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Last filter text, reapplied by setData so new data keeps the current filter.
     */
    private CharSequence constraint = "";

    public interface OnItemSelectedListener {
        void onItemSelected(SearchListItem item);
    }

    public SearchGroupedListAdapter3() {
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setData(List<SearchListGroupItem> groups, List<SearchListItem> items) {
        allGroups = new ArrayList<>(groups);
        allItems = new ArrayList<>(items);
        apply(constraint);
    }

    private void apply(CharSequence text) {
        constraint = text == null ? "" : text;
        // Trimmed and lower-cased in the default locale, like the names it is compared with; an
        // empty needle matches every row because contains("") is true.
        String needle = constraint.toString().trim().toLowerCase(Locale.getDefault());
        groups.clear();
        children.clear();
        SearchListGroupItem pendingHeader = null;
        for (SearchListGroupItem group : allGroups) {
            if (group.isSectionHeader()) {
                // A header is held back rather than added; a second header before any non-empty
                // group replaces it, so a header with nothing under it never appears.
                pendingHeader = group;
                continue;
            }
            List<SearchListItem> rows = new ArrayList<>();
            for (SearchListItem item : allItems) {
                if (group.contains(item) && item.getName().toLowerCase(Locale.getDefault()).contains(needle)) {
                    rows.add(item);
                }
            }
            if (!rows.isEmpty()) {
                // Example: with groups [Indoor, Cafe, Outdoor, Parking] and text "caf" matching
                // only Cafe rows, the result is [Indoor, Cafe]; Outdoor stays pending and is
                // dropped.
                if (pendingHeader != null) {
                    groups.add(pendingHeader);
                    children.add(new ArrayList<>());
                    pendingHeader = null;
                }
                groups.add(group);
                children.add(rows);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                results.values = text;
                return results;
            }

            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                apply((CharSequence) results.values);
            }
        };
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public SearchListGroupItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public SearchListItem getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are positions, which change with every filter pass, so hasStableIds is false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view may have shown a header or a group, so the typeface and icon visibility
        // are set on every bind.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_group, parent, false);
        SearchListGroupItem group = getGroup(groupPosition);
        TextView title = view.findViewById(R.id.txtSearchGroupTitle);
        ImageView icon = view.findViewById(R.id.imgSearchGroupIcon);
        title.setTypeface(null, group.isSectionHeader() ? Typeface.BOLD : Typeface.NORMAL);
        if (group.isSectionHeader()) {
            title.setText(group.getSectionTitle());
            icon.setVisibility(View.GONE);
        } else {
            title.setText(parent.getContext().getString(R.string.search_group_count, group.getGroupTitle(), getChildrenCount(groupPosition)));
            icon.setVisibility(View.VISIBLE);
            // A URL takes precedence over a drawable; the drawable is used only when its id is
            // positive, so the default -1 means no icon.
            if (!TextUtils.isEmpty(group.getIconUrl())) {
                Picasso.get().load(group.getIconUrl()).into(icon);
            } else if (group.getIconResourceId() > 0) {
                icon.setImageResource(group.getIconResourceId());
            }
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_child, parent, false);
        final SearchListItem item = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.txtSearchItemName)).setText(item.getName());
        TextView distance = view.findViewById(R.id.txtSearchItemDistance);
        // Unmeasured rows keep the infinite default, so their distance is hidden.
        if (item.getDistance().isInfinite() || item.getDistance().isNaN()) {
            distance.setVisibility(View.GONE);
        } else {
            distance.setVisibility(View.VISIBLE);
            // Rounded to whole units: 12.6 with unit "feet" shows "13 ft"; any other unit,
            // including null, shows metres.
            distance.setText(String.format(Locale.getDefault(), "%d %s", Math.round(item.getDistance()),
                    "feet".equals(item.getDistanceUnit()) ? "ft" : "m"));
        }
        // Set on every bind so a recycled view reports the item it now shows.
        view.setOnClickListener(v -> {
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(item);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
