/*
 * A vertical list that asks its listener for more rows when it is scrolled down to the last item.
 * The scroll listener sets the loading flag and calls onLoadingStarted, then onLoadMore; the flag
 * blocks further requests until loadingFinished runs, called directly or by the adapter's next
 * onChanged, or until reset.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list that asks for more when it is scrolled to its end.
 */
public class GrowableRecyclerView extends RecyclerView {
    private LoadingListener loadingListener;
    /**
     * True from a load request until the page arrives or the list is reset, so only one request is
     * outstanding at a time.
     */
    private boolean loading;

    public interface LoadingListener {
        void onLoadingStarted();

        void onLoadMore();

        void onLoadingFinished();
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();
                // Example: with 20 items, the request fires once position 19 is visible during a
                // downward scroll (dy above 0); scrolling up never triggers it.
                if (dy > 0 && !loading && loadingListener != null && getAdapter() != null
                        && layout.findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
                    loading = true;
                    loadingListener.onLoadingStarted();
                    loadingListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // a page that arrived (or a failed load that redrew the list) ends the loading
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged ends loading; item-range notices such as notifyItemRangeInserted
                // leave the flag set.
                if (loading) {
                    loadingFinished();
                }
            }
        });
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * The list was reloaded: more may be asked for again.
     */
    public void reset() {
        loading = false;
        scrollToPosition(0);
    }

    /**
     * The asked-for page arrived.
     */
    public void loadingFinished() {
        loading = false;
        if (loadingListener != null) {
            loadingListener.onLoadingFinished();
        }
    }
}
