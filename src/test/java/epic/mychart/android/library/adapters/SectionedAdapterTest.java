/*
 * Tests SectionedAdapter, which lists each added adapter under a header row showing its section
 * title. Positions run header first and then rows, section by section. Headers are disabled items
 * built from the library's header layout, while rows are built by the child adapter. The second
 * test checks view types in the default mode, which has two, and in the mode built with false,
 * where each section gets its own range.
 */
package epic.mychart.android.library.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import epic.mychart.android.library.R;

@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A list whose rows bind through a holder: the row's text view. */
    static class Rows extends BaseListAdapter<String> {
        /**
         * Counts createViewHolder calls, so the test can prove that a recycled row reuses its
         * holder.
         */
        int holders;

        Rows(Context context, String... items) {
            super(context, android.R.layout.simple_list_item_1, Arrays.asList(items));
        }

        @Override
        protected Object createViewHolder(View view) {
            holders++;
            // The root of simple_list_item_1 is itself the TextView with id text1, so the holder
            // is the row view.
            return view.findViewById(android.R.id.text1);
        }

        @Override
        protected void bindViewHolder(int position, String item, Object holder, Context context) {
            ((TextView) holder).setText(item);
        }
    }

    /** A list of two view types. */
    static class TwoTypes extends ArrayAdapter<String> {
        TwoTypes(Context context, String... items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions are type 0 and odd positions are type 1.
            return position % 2;
        }
    }

    @Test
    public void sectionsLeadWithDisabledHeadersAndCountTheirRows() {
        SectionedAdapter adapter = new SectionedAdapter(context);
        assertTrue(adapter.isEmpty());
        Rows upcoming = new Rows(context, "Cardiology", "Imaging");
        adapter.addSection("Upcoming", upcoming);
        adapter.addSection("Past", new Rows(context, "Lab", "Dermatology", "Eye care"));
        // Two headers plus 2 and 3 rows make 7: Upcoming is 0, Cardiology 1, Imaging 2, Past 3,
        // and Lab through Eye care 4 to 6. Position 7 is past the end, so getItem gives null.
        assertEquals(7, adapter.getCount());
        assertEquals("Upcoming", adapter.getItem(0));
        assertEquals("Imaging", adapter.getItem(2));
        assertEquals("Past", adapter.getItem(3));
        assertEquals("Lab", adapter.getItem(4));
        assertNull(adapter.getItem(7));
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(6));
        assertFalse(adapter.areAllItemsEnabled());

        FrameLayout parent = new FrameLayout(context);
        View header = adapter.getView(3, null, parent);
        assertEquals("Past", ((TextView) header.findViewById(R.id.wp_section_header_title)).getText().toString());
        // A section added without an icon keeps its header icon GONE.
        assertEquals(View.GONE, header.findViewById(R.id.wp_section_header_icon).getVisibility());
        // rows bind through their holder, made once and read back from a recycled row
        TextView row = (TextView) adapter.getView(1, null, parent);
        assertEquals("Cardiology", row.getText().toString());
        // Passing the row back as convertView returns the same row rebound to Imaging, and holders
        // stays at 1.
        assertSame(row, adapter.getView(2, row, parent));
        assertEquals("Imaging", row.getText().toString());
        assertEquals(1, upcoming.holders);

        adapter.clear();
        assertTrue(adapter.isEmpty());
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void flatHeadersHaveTwoTypesAndOthersOneRangeASection() {
        SectionedAdapter flat = new SectionedAdapter(context);
        flat.addSection("A", new TwoTypes(context, "a0", "a1"));
        flat.addSection("B", new TwoTypes(context, "b0"));
        // Positions are A 0, a0 1, a1 2, B 3 and b0 4. Here the count is 2: headers are type 0 and
        // a1 is type 1. Position 5 is past the end and gets -1, AdapterView's
        // ITEM_VIEW_TYPE_IGNORE.
        assertEquals(2, flat.getViewTypeCount());
        assertEquals(0, flat.getItemViewType(3));
        assertEquals(1, flat.getItemViewType(2));
        assertEquals(-1, flat.getItemViewType(5));

        SectionedAdapter typed = new SectionedAdapter(context, false);
        typed.addSection("A", new TwoTypes(context, "a0", "a1"));
        typed.addSection("B", new TwoTypes(context, "b0"));
        // The count is 5: one header type plus two types per section. Headers are 0. Section A's
        // rows take 1 and 2 by their child type, and section B starts after them at 3, so b0 is 3.
        assertEquals(5, typed.getViewTypeCount());
        assertEquals(0, typed.getItemViewType(0));
        assertEquals(1, typed.getItemViewType(1));
        assertEquals(2, typed.getItemViewType(2));
        assertEquals(0, typed.getItemViewType(3));
        assertEquals(3, typed.getItemViewType(4));
    }
}
