/*
 * Subclass of the popups package's organisation popup, so list adapters can import it from this
 * package; newInstance builds a parent popup only to copy its arguments onto an instance of this
 * class.
 */
package epic.mychart.android.library.dialogs;

import java.util.List;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The organisation popup under the name the list adapters import.
 */
public class OrganizationInfoPopup extends epic.mychart.android.library.popups.OrganizationInfoPopup {

    public static OrganizationInfoPopup newInstance(List<OrganizationInfo> organizations, String title) {
        OrganizationInfoPopup popup = new OrganizationInfoPopup();
        popup.setArguments(epic.mychart.android.library.popups.OrganizationInfoPopup.newInstance(organizations, title).getArguments());
        return popup;
    }
}
