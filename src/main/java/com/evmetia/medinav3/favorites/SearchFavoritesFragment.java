/*
 * Shows the stored favorites in a filterable list, where typing filters the adapter, a left swipe
 * deletes with an undo snackbar, and a tap opens a profile screen. Deleted item and position are
 * kept in fields so the snackbar's UNDO action can put the item back where it was. Selecting a
 * favorite builds an intent for either a staff profile or a place profile and picks the inside or
 * outside map mode from the resulting place.
 */
package com.evmetia.medinav3.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffLocation;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.DividerItemDecorator;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.SnackBarUtils;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SearchFavoritesFragment extends Fragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        View.OnTouchListener, SnackBarUtils.OnSnackBarActionListener, SearchFavoritesAdapter.OnItemClickListener {
    private static final String TAG = SearchFavoritesFragment.class.getSimpleName();

    private ContainerActivity containerActivity;
    private EditText editText;
    private RelativeLayout relativeLayout;
    private RecyclerView recyclerView;
    private FavoritesManager favoritesManager;
    private SearchFavoritesAdapter searchFavoritesAdapter;
    private Snackbar snackbar;

    /**
     * Last swiped-away favorite and its position, overwritten by each swipe and read by UNDO.
     */
    private Favorite deletedFavorite;
    private int deletedIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_search_favorites, container, false);
        initializeViews();
        return relativeLayout;
    }


    private void initializeViews() {
        // The host activity must be a ContainerActivity, otherwise this cast throws
        // ClassCastException.
        containerActivity = (ContainerActivity) getActivity();
        editText = relativeLayout.findViewById(R.id.edit_search_favorites);
        FavoritesTextWatcher favoritesTextWatcher = new FavoritesTextWatcher();
        editText.addTextChangedListener(favoritesTextWatcher);
        editText.setOnTouchListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView = relativeLayout.findViewById(R.id.recycler_view_favorites);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecorator dividerItemDecorator = new DividerItemDecorator(getActivity(), R.drawable.divider);
        recyclerView.addItemDecoration(dividerItemDecorator);
        recyclerView.setHasFixedSize(false);
        // Swipe-left only with no drag directions, so items can be deleted but not reordered.
        RecyclerItemTouchHelper itemTouchHelper = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(recyclerView);

        initializeAdapter();
    }

    /**
     * Runs from both onCreateView and onResume, so every resume builds a new adapter and shows the
     * empty-list snackbar again if there are no favorites.
     */
    private void initializeAdapter() {
        favoritesManager = FavoritesManager.getInstance();
        if (favoritesManager.getFavorites().isEmpty()) {
            // Indefinite duration keeps the empty message visible until its action is pressed; the
            // snackbar is kept in a field so "DISMISS" can close it.
            snackbar = new SnackBarUtils.Builder(getActivity()).setRootView(containerActivity.getRootView())
                    .setMessage(R.string.favorites_empty_message).setAction(getActivity().getString(R.string.dismiss)
                            .toUpperCase()).setActionTextColor(R.color.white).setDuration(Snackbar.LENGTH_INDEFINITE).setListener(this).build();
            snackbar.show();
        }
        searchFavoritesAdapter = new SearchFavoritesAdapter(getContext());
        searchFavoritesAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(searchFavoritesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeAdapter();
    }

    @Override
    public void onClick(String action) {
        // Action strings from the snackbar listener; any other value is ignored.
        switch (action) {
            case "DISMISS":
                snackbar.dismiss();
                break;
            case "UNDO":
                searchFavoritesAdapter.restoreItem(deletedFavorite, deletedIndex);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release at or beyond the start of the right padding area counts as a tap on the
            // right drawable, which clears the search text.
            if (event.getRawX() >= (editText.getRight() - editText.getTotalPaddingRight())) {
                // The user clicked the drawableRight
                this.editText.setText("");
                v.performClick();
                // Returning true consumes the event so the tap does not also reach the edit text's
                // normal handling.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int index) {
        if (viewHolder instanceof SearchFavoritesAdapter.ViewHolder) {
            // The favorite is read from the manager by index before removal, so the adapter and
            // the manager must keep the same order.
            deletedFavorite = favoritesManager.getFavorite(index);
            deletedIndex = index;
            searchFavoritesAdapter.removeFavorite(index);
            Log.i(TAG, "Favorite: " + deletedFavorite.getName() + " was deleted");

            // The favorite_deleted string receives the name through its format placeholder.
            String message = String.format(getActivity().getString(R.string.favorite_deleted), deletedFavorite.getName());
            new SnackBarUtils.Builder(getActivity()).setRootView(containerActivity.getRootView())
                    .setMessage(message).setAction(R.string.undo).setActionTextColor(R.color.white).setDuration(Snackbar.LENGTH_INDEFINITE)
                    .setListener(this).build().show();
        }
    }

    @Override
    public void onItemSelected(Favorite favorite) {
        MapDao mapDao = new MapDao();
        // Place looked up by the favorite's id; it stays for place favorites and is replaced for
        // staff favorites.
        Place place = mapDao.getPlace(favorite.getId());
        Intent intent;

        if (favorite.isStaff()) {
            int staffId = favorite.getStaffId();

            StaffDao staffDao = new StaffDao();
            // The staff record is found by venue and the staffId set on the favorite, which is 0
            // if it was never set.
            Staff staff = staffDao.getStaffByVenueAndId(favorite.getVenueId(), staffId);

            // The staff's JSON config is parsed and then used to load its locations.
            Config config = JsonUtils.jsonToObject(new TypeToken<com.evmetia.medinav3.data.staff.model.config.Config>() {
            }, staff.getConfig());

            List<StaffLocation> staffLocations = staffDao.getStaffLocations(config);

            staff.setLocations(staffLocations);

            StaffLocation insideLocation = staff.getInsideLocation();

            intent = new Intent(getActivity(), (Class) App.factory().get(BaseClassFactory.CLASS_STAFF_PROFILE_ACTIVITY));
            intent.putExtra("staff", staff);
            intent.putExtra("config", config);
            // Only an inside location with a place is passed on; otherwise place becomes null and
            // the map opens in outside mode.
            if (insideLocation != null && insideLocation.getPlace() != null) {
                intent.putExtra("place", place = insideLocation.getPlace());
            } else {
                place = null;
            }

        } else {
            intent = new Intent(getActivity(), (Class) App.factory().get(BaseClassFactory.CLASS_PLACE_PROFILE_ACTIVITY));
            intent.putExtra("place", place);
        }

        intent.putExtra("VG_PARAM_OUTSIDE_LAYERS_VISIBLE", false);
        // Inside mode only when a place exists and is inside; a null place falls to outside mode.
        if (place != null && place.isInside()) {
            intent.putExtra("mapMode", MixedMapFragment.MAP_MODE_INSIDE);
        } else {
            intent.putExtra("mapMode", MixedMapFragment.MAP_MODE_OUTSIDE);
        }

        startActivity(intent);
    }

    class FavoritesTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Every change to the text, including clearing it, filters the adapter again with the
            // full current text.
            searchFavoritesAdapter.getFilter().filter(s.toString());
        }
    }
}
