package epic.mychart.android.library.location.interfaces;

/**
 * The host of a location screen, told how the user left it.
 */
public interface LocationFragmentListener {

    /** True when the user turned the feature on with the permissions it needs. */
    void onPermissionsResult(boolean permissionsUpdated);
}
