package epic.mychart.android.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.OrganizationInfoPopup;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class handles the process of properly formatting sections of an adapter. Create a new
 * adapter for each section that needs to bve shown and child them to
 * the {@link SectionedAdapter} by calling
 * {@link #addSection(String, BaseAdapter)}. The sectionedAdapter can now be set to a listView or
 * gridView to display the list.
 */
public class SectionedAdapter extends BaseAdapter{

	/**
	 * Iteration order of this LinkedHashMap must match sectionTitles, because createSectionHeader
	 * looks titles up by section index.
	 */
	private final Map<String, BaseAdapter> sections;
	private final List<String> sectionTitles;
	private final boolean flatHeaders;
	private final Map<String, List<OrganizationInfo>> sectionOrganizations;
	private Context context;

	/**
	 * Creates an adapter with flat headers.
	 */
	public SectionedAdapter(Context context){
		this(context, true);
	}

	/**
	 * Set the <code>boolean</code> value for headers to be flat or not. Flat headers have no difference in style between the headers and the contents it contains.
	 * @param isFlat
	 * @param context
	 */
	public SectionedAdapter(Context context, boolean isFlat){
		this.context = context;
		this.sectionTitles = new ArrayList<>();
		this.sections = new LinkedHashMap<String, BaseAdapter>(2);
		this.flatHeaders = isFlat;
		this.sectionOrganizations = new LinkedHashMap<>();
	}

	/**
	 * Adds a new section to the ViewAdapter
	 */
	public void addSection(String section, BaseAdapter adapter){
		// Titles are keys, so they must be unique. A repeated title replaces the earlier adapter
		// while sectionTitles grows, and headers then shift off their sections.
		this.sections.put(section, adapter);
		this.sectionTitles.add(section);
	}

	@Override
	public int getCount() {
		// Each section adds one header row before its items. With sections of 2 and 3 items the
		// count is 7. Position 0 is the first header, 1-2 its items, 3 the second header and 4-6
		// its items.
		int total = 0;
		for (Adapter adapter : sections.values()){
			total += adapter.getCount()+1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title for a header row and the child's item otherwise. In the example above,
		// position 4 gives the second section's item 0. Out of range gives null.
		for (String section : this.sections.keySet()){
			Adapter adapter = sections.get(section);
			int size = adapter.getCount()+1;

			// Handles position of the section
			if (position == 0) return section;

			if(position < size) return adapter.getItem(position-1);

			position -= size;

		}
		return null;
	}

	@Override
	public boolean isEnabled(int position) {

		// Header rows are never enabled, which is why areAllItemsEnabled is false.
		for (String section : this.sections.keySet()){
			BaseAdapter adapter = sections.get(section);
			int size = adapter.getCount()+1;
			if (position == 0) return false;
			if (position < size) return adapter.isEnabled(position-1);
			position -= size;
		}
		return false;
	}

	@Override
	public int getViewTypeCount() {
		if(flatHeaders){
			//returns 1 for the list headers, and another for the list items
			return 2;
		}else {
			// Each section gets its own range of type numbers after header type 0. With one
			// section of 2 types and one of 1, types are 0, 1-2 and 3, for a total of 4.
			int total = 1; //This is for the Headers
			for (BaseAdapter adapter : sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if(flatHeaders){
			// Flat headers: 0 for section titles, 1 for every item
			int typeCount = 1;
			for(BaseAdapter section : sections.values()){
				if(position == 0) return 0; //This title for the section
				int size = section.getCount() + 1;

				if(position < size) return typeCount;

				position -= size;
			}

		}else {
			int type = 1;
			for (BaseAdapter adapter : sections.values()) {
				if (position == 0) return 0;
				int size = adapter.getCount() + 1;
				if (position < size) return type + adapter.getItemViewType(position - 1);
				position -= size;
				type += adapter.getViewTypeCount();
			}
		}
		// Positions past the end fall through to -1.
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// True only when no section was added; sections with no items still have header rows.
		return sectionTitles.isEmpty();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Counts the sections passed, indexing sectionTitles for the header.
		int sectionnum = 0;
		/*
		 * Note: Might need to recycle these views if convertView not null
		 */
		for(BaseAdapter section: this.sections.values()){
			if(position == 0){
				return createSectionHeader(convertView, parent, sectionnum);
			}

			int size = section.getCount() + 1;

			if(position < size){
				return section.getView(position - 1, convertView, parent);
			}

			position -= size;
			sectionnum++;
		}

		return null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		// Children are refreshed first, so they are up to date before observers of this adapter
		// re-read counts.
		for(BaseAdapter section : this.sections.values()){
			section.notifyDataSetChanged();
		}

		super.notifyDataSetChanged();
	}

	/**
	 * position is the section index, not a list position. The header is always inflated fresh. The
	 * icon appears only when the section has organizations.
	 */
	private View createSectionHeader(View convertView, ViewGroup parent, int position){

		LinearLayout view = (LinearLayout) ((LayoutInflater)LayoutInflater.from(this.context)).inflate(R.layout.wp_section_header, parent, false);
		final String title = sectionTitles.get(position);

		TextView sectionTitle = view.findViewById(R.id.wp_section_header_title);
		sectionTitle.setText(title);

		if (sectionOrganizations.get(title) != null && sectionOrganizations.get(title).size() > 0) {
			ImageView sectionIcon = view.findViewById(R.id.wp_section_header_icon);
			sectionIcon.setVisibility(View.VISIBLE);
			sectionIcon.setOnClickListener(v -> onSectionIconClick(title, v));

			IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();

			if (currentTheme != null) {
				sectionIcon.setColorFilter(currentTheme.getBrandedColor(parent.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
			}
		}

		if(context.getResources().getBoolean(R.bool.wp_is_right_to_left)){
			sectionTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
		}
		ViewUtils.applyTextStyle(sectionTitle);
		return view;
	}

	/**
	 * Shows the organizations of a section in a popup.
	 * @param view The clicked section icon.
	 */
	private void onSectionIconClick(String section, View view){
		// The adapter's context must be a FragmentActivity for the popup to be shown.
		String title = context.getString(R.string.wp_community_apt_popup_title);
		OrganizationInfoPopup popup = OrganizationInfoPopup.newInstance(sectionOrganizations.get(section), title);
		popup.show(((FragmentActivity)context).getSupportFragmentManager(), "OrganizationInfoPopup");
	}

	/**
	 * Will only clear map of sections
	 * you must call notifyDataSetChanged if updating listView
	 */
	public void clear(){
		// sectionOrganizations is left as it is.
		sectionTitles.clear();
		sections.clear();
	}

}
