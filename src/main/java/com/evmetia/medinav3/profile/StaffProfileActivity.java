/*
 * Replaces the place profile with StaffProfileFragment. That fragment reads the place as
 * PlaceProfileFragment2 does and then, when a staff member is also passed, shows the member's name
 * as the title and the place name below it.
 */
package com.evmetia.medinav3.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.data.staff.model.Staff;

/**
 * A staff member's profile: their name and title over the profile of their place.
 */
public class StaffProfileActivity extends BaseProfileActivity {

    @Override
    protected Fragment createProfileFragment() {
        return new StaffProfileFragment();
    }

    public static class StaffProfileFragment extends PlaceProfileFragment2 {
        @Override
        protected void initParams(Bundle bundle) {
            super.initParams(bundle);
            Staff staff = bundle == null ? null : (Staff) bundle.getSerializable("staff");
            // Both a staff member and a place are needed; otherwise the fields keep what the place
            // profile set.
            if (staff != null && place != null) {
                this.staff = staff;
                this.title = staff.getConcatenatedProfileName();
                this.subtitle = place.getName();
                this.isStaff = true;
                this.staffId = staff.getId();
            }
        }
    }
}
