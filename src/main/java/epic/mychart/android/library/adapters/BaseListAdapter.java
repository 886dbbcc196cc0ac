package epic.mychart.android.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base ListAdapter for MyChart that implements ViewHolder creation and binding.
 */
public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {
    /**
     * Reassigned on every getView call; it only carries the current row's holder from lookup to
     * binding.
     */
    private Object holder;
    protected Context context;
    private int layoutResId;
    /**
     * The same list handed to ArrayAdapter, so positions here match getCount.
     */
    protected List<T> items;


    public BaseListAdapter(Context context, int layoutResId, List<T> objects) {
        super(context, layoutResId, objects);
        items = objects;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        // A new row gets its holder from createViewHolder and keeps it in the tag; a recycled row
        // reads it back. When createViewHolder returns null no tag is set, and rows fall back to
        // bindView.
        if (convertView == null) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = createViewHolder(convertView);
            if (holder != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = convertView.getTag();
        }

        if (holder != null) {
            // Binds with the row's own context rather than the adapter's.
            bindViewHolder(position, items.get(position), holder, convertView.getContext());
        } else {
            /**
             * bindView is deprecated, use bindViewHolder instead.
             */
            bindView(position, items.get(position), convertView);
        }

        return convertView;
    }

    /**
     * Creates a ViewHolder that will be used to recycle views.
     *
     * @param view The view.  This will be a newly inflated view.
     * @return An anonymous inner ViewHolder, or null if you do not wish to use one.
     * If not null, the ViewHolder will be cached in the View's tag and passed back to the bindViewHolder function.
     */
    protected Object createViewHolder(View view) {
        return null;
    }

    /**
     * Binds data to the ViewHolder.
     *
     * @param position The position in the datasource.
     * @param item The data object to bind.
     * @param holder The ViewHolder.
     * @param context The view's context.
     */
    protected void bindViewHolder(int position, T item, Object holder, Context context) {
        // Do nothing by default. Subclasses or users of this class should override as needed.
    }

    @Deprecated
    protected void bindView(int position, T item, View view) {
        // Do nothing by default. Subclasses or users of this class should override as needed.
    }

}
