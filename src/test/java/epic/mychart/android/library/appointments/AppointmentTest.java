/*
 * Checks how an Appointment is read from XML, carried through a Parcel and then interpreted for
 * display, contact details, eCheck-in and cancellation. Each test builds XML text and hands it to
 * parse, which puts a pull parser on the root tag and lets the Appointment read from there. The
 * test then asserts on the getters, and some tests also send the result through a Parcel to show
 * that every field survives. Tests that depend on account features sign in through TestPortal
 * before parsing, so the same XML can give different results under different sessions.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.util.Xml;

import com.evmetia.sdk.TestSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.TimeZone;

import epic.mychart.android.library.TestPortal;
import epic.mychart.android.library.appointments.Models.Appointment;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /**
     * Needed by getDisplayName, which returns texts such as "Visit" and "Lab and 2 more" that do
     * not appear in the XML.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // shared/gaps/epic.md 2e, with tags in other cases and a real two-pixel barcode
    private static final String SAMPLE = "<Appointment><CSN>1001</CSN><datetime>2025-03-04T09:30:00-08:00</datetime>"
            + "<DeptTimeZone>America/Los_Angeles</DeptTimeZone><VisitType>Office Visit</VisitType><VisitCategory>1</VisitCategory>"
            + "<TelehealthMode>1</TelehealthMode><DurationMinutes>30</DurationMinutes><CanDisplayDuration>true</CanDisplayDuration>"
            + "<ConfirmStatus>1</ConfirmStatus><cancelrequestallowed>true</cancelrequestallowed><ECheckInStatus>3</ECheckInStatus>"
            + "<ArrivalStatus>1</ArrivalStatus><IsUserInitiatedArrivalAllowed>true</IsUserInitiatedArrivalAllowed>"
            + "<ArrivalDateTime>2025-03-04T17:15:00Z</ArrivalDateTime>"
            + "<PrimaryProvider><Name>Dr A</Name><PhoneNumber>555-0100</PhoneNumber></PrimaryProvider>"
            + "<PRIMARYDEPARTMENT><Name>Clinic</Name><PhoneNumber>555-0101</PhoneNumber><Latitude>33.6</Latitude>"
            + "<Longitude>-117.8</Longitude></PRIMARYDEPARTMENT>"
            + "<location><TimeZoneId>America/Los_Angeles</TimeZoneId></location><orgInfo><OrganizationId>ORG1</OrganizationId></orgInfo>"
            + "<AdditionalActions><string>ECHECKIN</string></AdditionalActions><ComponentAppointments/><Copay/><WaitListEntry/><EVisit/>"
            + "<Barcode>iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAAAAADRSSBWAAAAC0lEQVR4nGNg+A8AAQIBAEK+vGgAAAAASUVORK5CYII=</Barcode></Appointment>";

    @Before
    public void setUp() {
        // Called before every test, ahead of any sign-in the test does.
        TestSdk.reset();
    }

    /**
     * nextTag moves the parser onto the root start tag before Appointment.parse is handed the root
     * name. Whatever parse throws comes straight out, so a test can assert on a
     * NumberFormatException.
     */
    static Appointment parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        Appointment appointment = new Appointment();
        appointment.parse(parser, "Appointment");
        return appointment;
    }

    /**
     * setDataPosition(0) rewinds the parcel after writing; without it CREATOR would start reading
     * at the end of the data.
     */
    private static Appointment roundTrip(Appointment appointment) {
        Parcel parcel = Parcel.obtain();
        appointment.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Appointment.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parsesTheSampleInAnyCaseAndKeepsItThroughAParcel() throws Exception {
        Appointment parsed = parse(SAMPLE);
        // The same checks run on the parsed object and on its parcel copy, so a field that
        // writeToParcel drops fails here. The last assertEquals also requires equals to hold
        // between the two.
        for (Appointment appointment : Arrays.asList(parsed, roundTrip(parsed))) {
            assertEquals("1001", appointment.getContactSerialNumber());
            // 09:30 at offset -08:00 is 17:30 UTC, giving 1741109400000 ms. The arrival time of
            // 17:15Z is 900000 ms, or 15 minutes, earlier.
            assertEquals(1741109400000L, appointment.getAdjustedDateTime().getTime());
            assertEquals(1741108500000L, appointment.getArrivalDateTime().getTime());
            assertEquals("Office Visit", appointment.getDisplayName(context));
            // In the sample, VisitCategory 1 maps to UpcomingAppointment, ConfirmStatus 1 to
            // Confirmed, ECheckInStatus 3 to NotStarted and ArrivalStatus 1 to SIGNEDIN.
            assertEquals(Appointment.VisitCategory.UpcomingAppointment, appointment.getVisitCategory());
            assertEquals(Appointment.AppointmentConfirmStatus.Confirmed, appointment.getConfirmStatus());
            assertEquals(Appointment.ECheckInStatus.NotStarted, appointment.getECheckInStatus());
            assertEquals(Appointment.ArrivalStatus.SIGNEDIN, appointment.getArrivalStatus());
            assertEquals(30, (int) appointment.getDurationMinutes());
            assertEquals("America/Los_Angeles", appointment.getTimeZone().getID());
            // The phone comes from the department (555-0101), not from the provider's 555-0100.
            assertEquals("555-0101", appointment.getPhoneNumber());
            assertEquals(-117.8, appointment.getLatLng().longitude, 1e-9);
            assertEquals("ORG1", appointment.getPrimaryOrgInfo().getOrganizationId());
            assertEquals(Collections.singletonList("ECHECKIN"), appointment.getAdditionalActions());
            // An empty Copay element leaves getCopay null, and an empty EVisit element leaves
            // isEVisit false.
            assertNull(appointment.getCopay());
            assertFalse(appointment.isEVisit());
            // The Barcode text becomes an image, and its width of 2 is checked again after the
            // parcel trip.
            assertEquals(2, appointment.getBarcodeImage().getWidth());
            assertEquals(parsed, appointment);
        }
        // the same visit with its date text changed is the same in a hashed set
        Appointment moved = parse(SAMPLE);
        moved.setDateText("Tomorrow");
        assertEquals(1, new HashSet<>(Arrays.asList(parsed, moved)).size());
    }

    @Test
    public void numbersThatAreNotNumbersAreZeroOrEndTheParse() throws Exception {
        // Bad VendorId text becomes 0 and bad Duration text raises nothing, while an absent
        // VendorId stays -1. A bad VisitCategory instead throws NumberFormatException out of parse
        // and ends the whole read.
        assertEquals(0, parse("<Appointment><VendorId>x</VendorId><Duration>y</Duration></Appointment>").getVendorId());
        assertEquals(-1, parse("<Appointment/>").getVendorId());
        assertThrows(NumberFormatException.class, () -> parse("<Appointment><VisitCategory>x</VisitCategory></Appointment>"));
    }

    @Test
    public void surgeriesAreNamedByTheirProceduresAndTimedByTheirHalfOfTheDay() throws Exception {
        // VisitCategory 7 takes the surgery path. The %s slot lets a test add a second
        // SurgicalCase inside Cases.
        String surgery = "<Appointment><VisitCategory>7</VisitCategory><DateTime>2025-03-04T14:30:00-08:00</DateTime>"
                + "<DeptTimeZone>America/Los_Angeles</DeptTimeZone><SurgeryTimeOfDay>PM</SurgeryTimeOfDay><Cases>"
                + "<SurgicalCase><Title>Knee</Title><Procedures><SurgicalProcedure><Name>Knee repair</Name></SurgicalProcedure>"
                + "</Procedures></SurgicalCase>%s</Cases></Appointment>";
        Appointment one = parse(String.format(surgery, ""));
        // With a single procedure, the display name is that procedure's Name rather than the case
        // Title.
        assertEquals("Knee repair", one.getDisplayName(context));
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
        // The PM time of day turns the 14:30 local time into 12:30: the hour becomes 12 and the
        // minute is kept, read back in the department's zone.
        time.setTime(one.getAdjustedDateTime());
        assertEquals(12, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));

        // The second case holds an empty SurgicalProcedure, which still counts, so the total is 1
        // + 1 = 2 procedures after the parcel trip.
        Appointment two = roundTrip(parse(String.format(surgery,
                "<SurgicalCase><Title>Hip</Title><Procedures><SurgicalProcedure/></Procedures></SurgicalCase>")));
        assertEquals(2, two.getProcedureCount());
        // More than one procedure gives the generic name, and the description joins the case
        // titles with a newline.
        assertEquals("Upcoming procedures", two.getDisplayName(context));
        assertEquals("Knee\nHip", two.getVisitDescription());
    }

    @Test
    public void panelsTakeTheirNamesPhoneAndECheckInFromTheirComponents() throws Exception {
        // The slots are the visit type, the eCheck-in status number and optional extra XML such as
        // a department.
        String component = "<Appointment><VisitType>%s</VisitType><ECheckInStatus>%d</ECheckInStatus>%s</Appointment>";
        // The panel's own VisitType is empty and its department phone is 555-0199. The %s after
        // the two components takes an optional third component.
        String panel = "<Appointment><VisitType/><PrimaryDepartment><PhoneNumber>555-0199</PhoneNumber></PrimaryDepartment>"
                + "<ComponentAppointments>" + String.format(component, "Lab", 5, "")
                + String.format(component, "X-ray", 4, "<PrimaryDepartment><PhoneNumber>555-0102</PhoneNumber></PrimaryDepartment>")
                + "%s</ComponentAppointments></Appointment>";
        Appointment two = parse(String.format(panel, ""));
        // Two components are named "A and B". The phone is 555-0102 from the X-ray component
        // rather than the panel's own, and statuses 5 and 4 combine to InProgress.
        assertEquals("Lab and X-ray", two.getDisplayName(context));
        assertEquals("555-0102", two.getPhoneNumber());
        assertEquals(Appointment.ECheckInStatus.InProgress, two.getECheckInStatus());

        Appointment three = parse(String.format(panel, String.format(component, "Scan", 1, "")));
        // Three components give the first name plus the count of the rest, 3 − 1 = 2.
        assertEquals("Lab and 2 more", three.getDisplayName(context));
        // a component that offers no eCheck-in takes no part; all the others completed
        Appointment done = parse(String.format(panel.replace(">4<", ">5<"), String.format(component, "Scan", 1, "")));
        assertEquals(Appointment.ECheckInStatus.Completed, done.getECheckInStatus());
        // With no components and an empty VisitType, the name falls back to "Visit".
        assertEquals("Visit", parse("<Appointment><VisitType/></Appointment>").getDisplayName(context));
    }

    @Test
    public void providersStandInForAMissingDepartmentUnlessVisitsArePanels() throws Exception {
        // The provider has a phone; its department has a time zone and a phone that is only a
        // space.
        String xml = "<Appointment><Providers><provider><PhoneNumber>555-0103</PhoneNumber><Department>"
                + "<TimeZone>America/New_York</TimeZone><PhoneNumber> </PhoneNumber></Department></provider></Providers></Appointment>";
        // The same XML is parsed under two sign-ins, so the result depends on the session's
        // features at parse time.
        TestPortal.signIn("amy", 0);
        Appointment fallback = parse(xml);
        // The blank department phone is passed over in favour of the provider's 555-0103, and the
        // zone comes from the provider's department.
        assertEquals("555-0103", fallback.getPhoneNumber());
        assertEquals("America/New_York", fallback.getTimeZone().getID());

        // With PANEL_APPOINTMENTS the provider is not used at all, which leaves no department, no
        // phone and the device's default zone.
        TestPortal.signIn("amy", 0, "PANEL_APPOINTMENTS");
        Appointment panel = parse(xml);
        assertNull(panel.getPrimaryDepartment());
        assertNull(panel.getPhoneNumber());
        assertEquals(TimeZone.getDefault(), panel.getTimeZone());
    }

    @Test
    public void cancellingNeedsTheServersLeaveAndAnActiveOrganisationOrTheAccess() throws Exception {
        // The first slot is the CancelRequestAllowed text and the second is the organisation's
        // IsActive.
        String xml = "<Appointment><CancelRequestAllowed>%s</CancelRequestAllowed><orgInfo><IsActive>%s</IsActive></orgInfo></Appointment>";
        TestPortal.signIn("amy", 0);
        // Without APPTCANCEL, an inactive organisation blocks cancelling even when the server
        // allows it.
        assertTrue(parse(String.format(xml, "true", "true")).canCancelAppointment());
        assertFalse(parse(String.format(xml, "true", "false")).canCancelAppointment());
        TestPortal.signIn("amy", 0, "APPTCANCEL");
        // With APPTCANCEL an inactive organisation no longer blocks, but the text "1" is not read
        // as allowed; only "true" counts.
        assertTrue(parse(String.format(xml, "true", "false")).canCancelAppointment());
        assertFalse(parse(String.format(xml, "1", "true")).canCancelAppointment());
    }
}
