/*
 * Builds the directory screen: a header image and title, a three-column grid of tiles and a
 * "nearest" search box, all read from App.ui().getDirectory(). A tile click either calls
 * executeTileTarget directly or, if the tile has a message, first shows a dialog and runs the
 * target from onDismiss through selectedTile. executeTileTarget dispatches on the tile's target
 * string to a category search, web page, PDF, external or app link, or one of several activities.
 * Search, filter and parking actions return early while MapKit reports a background map download.
 * The fragment registers as a UI-change listener in onCreateView, rebuilds its views in
 * onUiChanged and unregisters in onDestroy.
 */
package com.evmetia.medinav3.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.DirectoryTileMessageDialog;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.medinav3.ui.config.UiConfigDirectoryTile;
import com.evmetia.medinav3.ui.pdf.PdfDownloadAlertDialog;
import com.evmetia.medinav3.ui.pdf.PdfViewerActivity;
import com.evmetia.medinav3.utils.DownloadFilesHandler;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.map.MapKit;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Implements UiChangedListener so a new UI config redraws the screen, and the dialog's dismiss
 * listener so a message tile's action runs after its message is closed.
 */
public class MainDirectoryFragment extends BaseAppFragment implements UiConfig.UiChangedListener, DirectoryTileMessageDialog.OnDismissListener {

    public static final String TAG = MainDirectoryFragment.class.getSimpleName();
    /**
     * Column count passed to the GridLayoutManager; tiles fill rows left to right, so seven tiles
     * take three rows.
     */
    private static final int NUMBER_OF_COLUMNS = 3;

    // needed to retain this fragment object
    public MainDirectoryFragment() {
        setRetainInstance(true);
    }

    /**
     * Kept so onUiChanged can rebind the same inflated layout without inflating again.
     */
    private View rootView;
    /**
     * Replaced on every initViews; click positions from the adapter index into this list, so it
     * must match the list the adapter was built with.
     */
    private List<UiConfigDirectoryTile> tiles;
    /**
     * Set just before the message dialog opens and read in onDismiss, so it holds the tile whose
     * message is showing.
     */
    private UiConfigDirectoryTile selectedTile;

    @Override
    public void onShow() {
        super.onShow();

        ((BaseAppActivity) getActivity()).setActionBarTitle(getString(R.string.directory));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main_directory, container, false);
        App.ui().addOnUiChangedListener(this);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        String directoryImageUrl;

        // If reading the directory config throws, the local UI config is loaded and the read
        // retried once; a second failure propagates.
        try {
            directoryImageUrl = App.ui().getDirectory().getTopImgUrl();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            App.ui().initLocalUi();
            directoryImageUrl = App.ui().getDirectory().getTopImgUrl();

        }
        if (!TextUtils.isEmpty(directoryImageUrl)) {
            Resources res = getResources();
            // Resolves the placeholder drawable by name at runtime, shown while Picasso loads the
            // remote header image.
            int imageId = res.getIdentifier("app_directory_top", "drawable", getActivity().getPackageName());

            ImageView mHospitalImageView = rootView.findViewById(R.id.imgDirectoryHeaderLogo);
            Picasso.get().load(App.ui().getDirectory().getTopImgUrl()).placeholder(imageId).fit().centerInside().into(mHospitalImageView);
        }

        if (App.ui().getDirectory().getTopTitle() != null) {
            TextView mHospitalNameTextView = rootView.findViewById(R.id.txtDirectoryHospitalName);
            mHospitalNameTextView.setText(App.ui().getDirectory().getTopTitle().getLocalizedLabel(Locale.getDefault().toLanguageTag()));
            // Color.parseColor accepts strings such as "#FF0000" and throws
            // IllegalArgumentException on a malformed value.
            if (!TextUtils.isEmpty(App.ui().getDirectory().getTopTitle().getFontColor()))
                mHospitalNameTextView.setTextColor(Color.parseColor(App.ui().getDirectory().getTopTitle().getFontColor()));
        }

        RecyclerView recyclerTileList = rootView.findViewById(R.id.recyclerTileList);
        // The grid's size doesn't depend on its content, so adapter changes don't trigger a full
        // relayout.
        recyclerTileList.setHasFixedSize(true);
        recyclerTileList.setLayoutManager(new GridLayoutManager(getActivity(), NUMBER_OF_COLUMNS));
        tiles = App.ui().getDirectory().getTiles().getRows();

        if (!TextUtils.isEmpty(App.ui().getDirectory().getBgColor()))
            rootView.findViewById(R.id.layoutDirectory).setBackgroundColor(Color.parseColor(App.ui().getDirectory().getBgColor()));

        // One font color from the tiles config applies to every tile label.
        TileListAdapter tileListAdapter = new TileListAdapter(tiles, App.ui().getDirectory().getTiles().getFontColor());
        tileListAdapter.setOnTileClickListener(new TileListAdapter.TileViewHolder.OnTileClickListener() {
            @Override
            public void onClick(int position) {
                // Message tiles go through the dialog; the target then runs from onDismiss, not
                // here.
                UiConfigDirectoryTile tile = tiles.get(position);
                if (tile.getMessage() != null) {
                    showDirectoryTileMessageDialog(tile);
                } else {
                    executeTileTarget(tile);
                }
            }
        });
        recyclerTileList.setAdapter(tileListAdapter);

        rootView.findViewById(R.id.layoutDirectoryNearestSearchBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search needs the map, so nothing starts while it is downloading.
                if (MapKit.isDownloadingInBackground(App.helper().getSelectedMapId())) {
                    // The snackbar anchors to the focused view; with no focus or a finishing
                    // activity no message is shown, but the click is still ignored.
                    if (getActivity() != null && !getActivity().isFinishing()
                            && getActivity().getCurrentFocus() != null) {
                        Snackbar.make(getActivity().getCurrentFocus(), "Map is downloading in background, please wait", Snackbar.LENGTH_SHORT).show();
                    }
                    return;
                }

                Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                intent.putExtra("groupCategories", true);

                // Distance display and ordering are requested only when a last known location
                // exists.
                if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                    intent.putExtra("showDistance", true);
                    intent.putExtra("orderByDistance", true);
                    intent.putExtra("placeTypesWithDistance", (Serializable) App.helper().getNearestMeCategories());
                }

                // Staff results are included unless the config turns them off, since the default
                // is true.
                if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true))
                    intent.putExtra("includeStaffGroup", true);

                startActivity(intent);
            }
        });

    }

    /**
     * The message is passed to the dialog as JSON in its arguments.
     */
    private void showDirectoryTileMessageDialog(UiConfigDirectoryTile tile) {
        selectedTile = tile;
        DirectoryTileMessageDialog directoryTileMessageDialog = new DirectoryTileMessageDialog();
        directoryTileMessageDialog.setOnDismissListener(this);

        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("directory_tile_message", gson.toJson(tile.getMessage()));
        directoryTileMessageDialog.setArguments(bundle);
        directoryTileMessageDialog.show(getFragmentManager(), "DirectoryTileMessageDialog");
    }

    @Override
    public void onDismiss() {
        // Runs the action of the tile whose message was just dismissed.
        executeTileTarget(selectedTile);
    }

    private void executeTileTarget(UiConfigDirectoryTile tile) {
        Log.d(TAG, "pressed tile:" + tile.getLabel() + ". target:" + tile.getTarget() + ". queryKey:" + tile.getQueryKey());
        // A null or empty target does nothing.
        if (!TextUtils.isEmpty(tile.getTarget())) {
            switch (tile.getTarget()) {
                // The three filter targets share the download guard; showCategorySearch tells them
                // apart by the target string.
                case "didPressFilter":
                case "didPressTwoLevelFilter":
                case "didPressFilterGrouped":
                    if (MapKit.isDownloadingInBackground(App.helper().getSelectedMapId())) {
                        if (getActivity() != null && !getActivity().isFinishing()
                                && getActivity().getCurrentFocus() != null) {
                            Snackbar.make(getActivity().getCurrentFocus(), "Map is downloading in background, please wait", Snackbar.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    showCategorySearch(tile);
                    break;
                case "didPressOpenUrl":
                    ((BaseAppActivity) getActivity()).setActionBarTitle(tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
                    // The tile's query key resolves to a stored query whose URL decides how the
                    // link opens; a missing query or empty URL does nothing.
                    DbQuery query = App.helper().getQueryFromKey(tile.getQueryKey());
                    if (query != null) {
                        String url = App.helper().getUrlFromQuery(query);
                        if (!TextUtils.isEmpty(url)) {
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                if (url.toLowerCase().endsWith(".pdf")) {
                                    downloadAndShowPdf(url);
                                } else {

                                    //Build a Bundle with link
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", url);

                                    //Send bundle to activity
                                    ((MainDrawerActivity) getActivity()).showFragment(BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT, bundle);
                                }
                            } else {
                                Intent intentOpen = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // Checking for a handling activity first avoids
                                // ActivityNotFoundException; with none, a toast is shown instead.
                                if (App.get().getPackageManager().queryIntentActivities(intentOpen, 0).size() > 0)
                                    startActivity(intentOpen);
                                else
                                    Toast.makeText(App.get(), "Unable to open link.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case "didPressOpenAppUrl":
                    ((BaseAppActivity) getActivity()).setActionBarTitle(tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
                    DbQuery query1 = App.helper().getQueryFromKey(tile.getQueryKey());
                    if (query1 != null) {
                        Map<String, String> urlMap = App.helper().getAppUrlsFromQuery(query1);
                        if (urlMap != null) {
                            // Without an "appURL" entry nothing opens; the store link is used only
                            // when no activity can handle the app link, and without a store link or
                            // an app for it the user is told the link can't be opened.
                            if (urlMap.containsKey("appURL")) {
                                String url = urlMap.get("appURL");
                                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // Any handler for the app link counts; the store link is the
                                // fallback.
                                boolean isIntentSafe = App.get().getPackageManager().queryIntentActivities(appIntent, 0).size() > 0;
                                if (isIntentSafe)
                                    startActivity(appIntent);
                                else {
                                    String googlePlayUrl = urlMap.get("googlePlayURL");
                                    try {
                                        // requireNonNull turns a missing store link into an
                                        // exception caught below, so it gets the same toast as a
                                        // store link no app can open.
                                        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Objects.requireNonNull(googlePlayUrl)));
                                        startActivity(playStoreIntent);
                                    } catch (NullPointerException | ActivityNotFoundException e) {
                                        Toast.makeText(App.get(), "Unable to open link.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                    break;

                case "didPressMeetMe":
                    // The tile's localized label becomes the toolbar title of the opened activity.
                    Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_MEETME_MAIN_ACTIVITY));
                    intent.putExtra(ContainerActivity.getToolbarTitleTag(), tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
                    startActivity(intent);
                    break;

                case "didPressParking":
                    if (MapKit.isDownloadingInBackground(App.helper().getSelectedMapId())) {
                        if (getActivity() != null && !getActivity().isFinishing()
                                && getActivity().getCurrentFocus() != null) {
                            Snackbar.make(getActivity().getCurrentFocus(), "Map is downloading in background, please wait", Snackbar.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // Parking needs the map too, hence the same download guard above.
                    Intent parking = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PARKING_PLANNER_ACTIVITY));
                    parking.putExtra("fromDirectory", true);
                    startActivity(parking);
                    break;

                case "didPressFavorites":
                    Intent favoritesIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_FAVORITES_ACTIVITY));
                    favoritesIntent.putExtra(ContainerActivity.getToolbarTitleTag(), getString(R.string.favorites));
                    startActivity(favoritesIntent);
                    break;

                case "didPressDisabled":
                    // Disabled tiles only show a notice.
                    Toast.makeText(App.get(), getString(R.string.tile_disabled), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    // Unknown targets are only logged; the user sees no response.
                    Log.e(TAG, "invalid tile target:" + tile.getTarget());

            }
        }
    }

    private void downloadAndShowPdf(final String url) {
        // A one-element array lets the anonymous listener's callbacks share the dialog created in
        // onDownloadStart with the later callbacks.
        PdfDownloadAlertDialog[] pdfDownloadAlert = {null};
        DownloadFilesHandler mDownloadPdfHandler = new DownloadFilesHandler();
        mDownloadPdfHandler.downloadFile(getContext(), url, new DownloadFilesHandler.DownloadFilesListener() {
            @Override
            public void onDownloadFinished() {
                // The null checks cover callbacks that arrive before onDownloadStart has created
                // the dialog.
                if (pdfDownloadAlert[0] != null)
                    pdfDownloadAlert[0].dismiss();

                String filename = url.substring(url.lastIndexOf('/') + 1);
                String pdffPath = mDownloadPdfHandler.getRootFileDownloadFolder(App.get()) + "/" + filename;

                Intent pdfViewerIntent = new Intent(getActivity(), PdfViewerActivity.class);
                Bundle bundleIntent = new Bundle();
                bundleIntent.putString("pdfFile", pdffPath);
                // The viewer reads its arguments from a nested bundle under the ContainerActivity
                // bundle tag.
                pdfViewerIntent.putExtra(ContainerActivity.getBundleTag(), bundleIntent);
                startActivity(pdfViewerIntent);
            }

            @Override
            public void onDownloadStart() {
                pdfDownloadAlert[0] = new PdfDownloadAlertDialog();
                pdfDownloadAlert[0].show(getActivity().getSupportFragmentManager(), "PdfDownloadDialog");
            }

            @Override
            public void onDownloadProgress(long progress) {
                // Progress is treated as a percentage and cast to int for the dialog's progress
                // value.
                Log.d("PROGRESS", progress + "%");
                if (pdfDownloadAlert[0] != null)
                    pdfDownloadAlert[0].setProgressValue((int) progress);
            }

            @Override
            public void onDownloadFail() {
                if (pdfDownloadAlert[0] != null)
                    pdfDownloadAlert[0].dismiss();
                // A failed download dismisses the progress dialog and shows a toast; the viewer is
                // not opened.
                Toast.makeText(getContext(), "PDF file was not downloaded!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCategorySearch(UiConfigDirectoryTile tile) {

        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
        intent.putExtra("queryKey", tile.getQueryKey());

        // "didPressFilterGrouped" adds grouping, "didPressTwoLevelFilter" adds a second query key;
        // "didPressFilter" sends only the first key.
        if (tile.getTarget().equals("didPressFilterGrouped")) {
            intent.putExtra("groupCategories", true);
        }

        if (tile.getTarget().equals("didPressTwoLevelFilter")) {
            intent.putExtra("queryKey2", tile.getQueryKey2());
        }

        // A non-empty override list replaces the query key with an explicit list of place types,
        // so the search shows those categories instead.
        List<PlaceLocationType> tmpPlaceTypeOverride = App.helper().getOverrideCategoriesForQuery(tile.getQueryKey());
        if (tmpPlaceTypeOverride != null && !tmpPlaceTypeOverride.isEmpty()) {
            intent.removeExtra("queryKey");
            intent.putExtra("placeTypes", (Serializable) tmpPlaceTypeOverride);
        }

        if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true))
            intent.putExtra("includeStaffGroup", true);

        // Unlike the nearest search box, distance extras are set here whether or not a location is
        // known.
        intent.putExtra("actionBarTitle", tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
        intent.putExtra("showDistance", true);
        intent.putExtra("orderByDistance", true);
        intent.putExtra("placeTypesWithDistance", (Serializable) App.helper().getNearestMeCategories());

        startActivity(intent);
    }

    @Override
    public void onUiChanged(String tag) {
        // initViews uses resources and the activity, which need the fragment attached; detached
        // calls are only logged.
        if (isAdded()) {
            initViews(rootView);
        } else {
            Log.e(TAG, "Trying to call with no fragment attached");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreateView, so no UI-change callbacks reach this
        // fragment after it is destroyed.
        App.ui().removeOnUiChangedListener(this);
    }

}
