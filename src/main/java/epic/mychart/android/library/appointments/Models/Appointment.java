/*
 * Holds one appointment, filled from server XML by parse, carried between Android components
 * through a Parcel, and read through getters that often derive a value rather than return a field.
 * A composite appointment keeps child appointments in componentAppointments. Several getters then
 * work over the children recursively: additional actions, e-check-in status, phone number and
 * display name. Provider, department, organization info and time zone are resolved on first read
 * and cached into fields, so what writeToParcel later stores can depend on which getters ran
 * first. The Parcel constructor must read every value in exactly the order and type that
 * writeToParcel writes it.
 */
package epic.mychart.android.library.appointments.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.utils.AppointmentUtil;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.EncodingUtil;
import epic.mychart.android.library.utilities.FeatureUtil;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Container for storing single appointment information such as department name, provider contact info, time and location
 */
@SuppressWarnings("unused")
public class Appointment implements IParcelable
{
    /**
     * Child appointments of a composite visit, filled by the component-appointment tags in parse
     * or from a Parcel. When this list is non-empty, getAdditionalActions, getECheckInStatus,
     * getPhoneNumber and getDisplayNameText build their results from these children instead of
     * from this object's own fields.
     */
    private final List<Appointment> componentAppointments = new ArrayList<>(0);
    /**
     * Filled by the provider or providers tags. When no primary provider was set and
     * PANEL_APPOINTMENTS is not available, getPrimaryProvider adopts the first entry here.
     */
    private final ArrayList<Provider> providers = new ArrayList<>(1);
    private final ArrayList<HistoryQuestionnaire> historyQuestionnaires = new ArrayList<>(0);
    private final ArrayList<Questionnaire> questionnaires = new ArrayList<>(0);
    private final ArrayList<ECheckInStep> eCheckInSteps = new ArrayList<>(0);
    /**
     * Stays UNDEFINED unless a cannotjoinreason tag or a Parcel supplies a code.
     */
    private InitVideoResponse.TelemedicineCannotJoinReason cannotJoinReason = InitVideoResponse.TelemedicineCannotJoinReason.UNDEFINED;
    private VisitMode visitMode = VisitMode.Unknown;
    private ECheckInStatus eCheckInStatus = ECheckInStatus.Unknown;
    /**
     * Raw barcode image bytes, null until a barcode tag is parsed. An appointment rebuilt from a
     * Parcel always holds an array here, which is empty when no barcode was written.
     */
    private byte[] barcodeBytes = null;
    private ArrivalStatus arrivalStatus = ArrivalStatus.DEFAULT;
    /**
     * This appointment's own actions only. getAdditionalActions merges in the components' actions,
     * while writeToParcel stores just this list.
     */
    private final ArrayList<String> additionalActions = new ArrayList<>();
    /**
     * The orginfo tag parses into this object in place. getOrgInfoList falls back to it when the
     * list is empty. hasActiveOrgInfo and equals read this field directly rather than calling
     * getPrimaryOrgInfo.
     */
    private OrganizationInfo primaryOrgInfo = new OrganizationInfo();
    /**
     * getPrimaryOrgInfo returns the first entry of this list. After an orginfolist tag, that first
     * entry is treated as primary rather than primaryOrgInfo.
     */
    private List<OrganizationInfo> orgInfoList = new ArrayList<>();
    /**
     * Unknown by default. While the category is Unknown, isSurgeryVisit reads the isSurgery flag
     * instead of the category.
     */
    private VisitCategory visitCategory = VisitCategory.Unknown;
    /**
     * Parsed in place by the location tag. Its time zone ID has the highest priority in
     * resolveTimeZone.
     */
    private AppointmentLocation location = new AppointmentLocation();
    /**
     * Each cases tag replaces this list reference rather than clearing it. getSurgicalCases swaps
     * a null back to an empty list.
     */
    private List<SurgicalCase> surgicalCases = new ArrayList<>();
    private boolean hasMoAvs = false;
    private AvsType avsType = AvsType.Unknown;
    private boolean hasPvg;
    private boolean isInHomeVisit;
    /**
     * Final, so only the constructors assign it. parseVisitType fills the Category that the
     * no-argument constructor creates.
     */
    private final Category visitType;
    /**
     * -1 from the no-argument constructor means no vendorid tag was seen. 0 means the tag held
     * text that was not a whole number.
     */
    private int vendorId;
    private String contactSerialNumber;
    /**
     * Raw date text from the dat tag. equals and hashCode fall back to it when contact serial
     * numbers are absent.
     */
    private String dateText;
    private String categoryName;
    private AppointmentConfirmStatus confirmStatus;
    private Provider primaryProvider;
    private boolean patientInstructionBlank;
    private Department primaryDepartment;
    private String htmlPatientInstructions;
    private boolean isTimeNull;
    private boolean isSurgery;
    private boolean isTelemedicine;
    private boolean canJoinVideoVisit;
    private boolean isTimeTbd;
    private boolean isInfinite;
    private boolean isOnDemand;
    private boolean isDxrAppointment;
    private boolean canAddToWaitList;
    private boolean isClinicalNoteAvailable;
    private boolean hasPdfSnapshot;
    private boolean isClinicalInformationAvailable;
    private boolean isOnWaitList;
    private int procedureCount;
    private boolean areAdditionalStepsRequired;
    /**
     * Set by the ISO 8601 datetime tag or by the default-format date tag, whichever comes last in
     * the XML.
     */
    private Date dateTime;
    private boolean cancelRequestAllowed;
    private boolean canCancelDirect;
    private boolean cancelRequestSent;
    private Date dischargeDate;
    private boolean isEVisit;
    private EVisit eVisit;
    private boolean canReschedule;
    /**
     * Free text that getAdjustedDateTime checks case-insensitively for am or pm. When it is
     * present, isTimeToBeDetermined also stops reporting TBD.
     */
    private String surgeryTimeOfDay;
    /**
     * Either sent directly by the server or recorded by getProcedureCount while it counts
     * procedures in the surgical cases.
     */
    private String primaryProcedureName;
    private Copay copay;
    /**
     * Time zone ID string passed to TimeZone.getTimeZone by getDeptTimeZone and resolveTimeZone.
     * That call yields GMT for an ID it does not recognize.
     */
    private String deptTimeZone;
    private WaitListEntry waitListEntry;
    private Date arrivalDateTime;
    private Date arrivalWindowStartDateTime;
    private Date arrivalWindowEndDateTime;
    private Date queueJoinTime;
    private String appointmentName;

    private String earlyArrivalReason;

    private String barcodeKey;

    private String fdiId;
    private String waitingRoomFdiId;
    private String hardwareTestFdiId;
    private int earlyStartDuration;

    private String referenceId;

    private int selfArrivalMechanism;
    private JustScheduledDetails justScheduledDetails;
    private int numberOfAvailableAppointments;

    private String patientNextStepInstructions;

    /**
     * Filled by either the durationminutes or the duration tag, whichever appears last.
     * Non-numeric text becomes 0.
     */
    private int durationMinutes;
    private boolean canDisplayDuration;

    private boolean isNotViewed;
    private boolean isCanceled;
    private boolean isNoShow;
    private boolean isUserInitiatedArrivalAllowed;
    private boolean leftWithoutSeen;
    private boolean hasNotificationBeenSent;
    private boolean isHovPreAdmission;
    private boolean showOnlyArrivalTime;
    private boolean shouldHideVisitTime;
    private String ticketId;

    /**
     * The parsed time zone instance that the appointment is registered to
     */
    private TimeZone cachedTimeZone;

    /**
     * Returned by getVisitDescription except for upcoming admissions that have surgical cases.
     */
    private String visitName;

    public String getHtmlPatientInstructions() {
        return htmlPatientInstructions;
    }

    private void setHtmlPatientInstructions(String htmlPatientInstructions) {
        this.htmlPatientInstructions = htmlPatientInstructions;
    }

    /**
     * Copies the entries into the existing list instead of keeping the argument, so a list
     * reference already returned by getOrgInfoList sees the new contents.
     */
    public void setOrgInfoList(List<OrganizationInfo> orgInfoList) {
        this.orgInfoList.clear();
        this.orgInfoList.addAll(orgInfoList);
    }

    public void setConfirmStatus(AppointmentConfirmStatus confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public AppointmentConfirmStatus getConfirmStatus() {
        return confirmStatus;
    }

    /**
     * Replaces only the field; orgInfoList is untouched. If that list is non-empty,
     * getPrimaryOrgInfo keeps returning its first entry, not this value.
     */
    public void setPrimaryOrgInfo(OrganizationInfo primaryOrgInfo) {
        this.primaryOrgInfo = primaryOrgInfo;
    }

    /**
     * Decodes the barcode bytes into an RGB bitmap
     *
     * @return A bitmap derived from barcode data
     */
    public Bitmap getBarcodeImage() {
        // RGB_565 stores 16 bits per pixel with no alpha. Dithering and density scaling are
        // switched off, so decoded pixels are neither altered nor resized to the screen density.
        BitmapFactory.Options options =  new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;

        // BitmapFactory returns null when the bytes cannot be decoded. One such case is the empty
        // array a Parcel round trip produces when no barcode was stored.
        return BitmapFactory.decodeByteArray(barcodeBytes, 0, barcodeBytes.length, options);
    }

    /**
     * Parses Parcel object to rebuild an Appointment
     * @param in Parcel object holding an Appointment
     */
    public Appointment(Parcel in){
        // Every read below must match writeToParcel in position and type. Parcel data carries no
        // field names, so adding, removing or reordering a value on only one side shifts every
        // later read.
        in.readTypedList(componentAppointments, CREATOR);
        dateText = in.readString();
        contactSerialNumber = in.readString();
        // Assigned exactly once here, since the field is final.
        visitType = in.readParcelable(Category.class.getClassLoader());
        categoryName = in.readString();
        // Restores the raw field as it was written, which is null unless it was set or cached by
        // getPrimaryProvider before writing.
        primaryProvider = in.readParcelable(Provider.class.getClassLoader());
        primaryDepartment = in.readParcelable(Department.class.getClassLoader());
        in.readTypedList(historyQuestionnaires, HistoryQuestionnaire.CREATOR);
        in.readTypedList(questionnaires, Questionnaire.CREATOR);
        in.readTypedList(eCheckInSteps, ECheckInStep.CREATOR);

        // writeToParcel stores an empty string for a null status. valueOf("") throws
        // IllegalArgumentException, which is caught here to restore null.
        try {
            confirmStatus = AppointmentConfirmStatus.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            confirmStatus = null;
        }

        visitName = in.readString();
        htmlPatientInstructions = in.readString();
        surgeryTimeOfDay = in.readString();
        // Sized 34 to match the array writeToParcel builds, since readBooleanArray expects the
        // stored length to equal this one. Each index is bound to one flag on both sides, so a new
        // flag needs a new index and a larger size in both places.
        boolean[] booleans = new boolean[34];
        in.readBooleanArray(booleans);
        isTimeNull = booleans[0];
        cancelRequestAllowed = booleans[1];
        canCancelDirect = booleans[2];
        cancelRequestSent = booleans[3];
        isSurgery = booleans[4];
        isClinicalInformationAvailable = booleans[6];
        isTelemedicine = booleans[7];
        canJoinVideoVisit = booleans[8];
        isTimeTbd = booleans[9];
        canAddToWaitList = booleans[10];
        hasPdfSnapshot = booleans[11];
        canDisplayDuration = booleans[12];
        isOnWaitList = booleans[13];
        areAdditionalStepsRequired = booleans[14];
        canReschedule = booleans[15];
        patientInstructionBlank = booleans[16];
        hasPvg = booleans[17];
        isInHomeVisit = booleans[18];
        isOnDemand = booleans[19];
        isNotViewed = booleans[20];
        isCanceled = booleans[21];
        isNoShow = booleans[22];
        leftWithoutSeen = booleans[23];
        hasMoAvs = booleans[24];
        isDxrAppointment = booleans[25];
        isClinicalNoteAvailable = booleans[26];
        isEVisit = booleans[27];
        showOnlyArrivalTime = booleans[28];
        isUserInitiatedArrivalAllowed = booleans[29];
        hasNotificationBeenSent = booleans[30];
        isHovPreAdmission = booleans[31];
        shouldHideVisitTime = booleans[32];
        isInfinite = booleans[33];

        // writeToParcel stores -1 for a null date, and only a positive value is turned back into a
        // Date, so null survives the round trip. A date at or before the epoch also comes back as
        // null.
        long dateTimeMillis = in.readLong();
        if (dateTimeMillis > 0) {
            dateTime = new Date(dateTimeMillis);
        }

        long dischargeDateMillis = in.readLong();
        if (dischargeDateMillis > 0) {
            dischargeDate = new Date(dischargeDateMillis);
        }

        copay = in.readParcelable(Copay.class.getClassLoader());
        deptTimeZone = in.readString();

        // Restored providers let getPrimaryProvider fall back to the first entry again when the
        // primary provider was written as null.
        in.readTypedList(providers, Provider.CREATOR);
        waitListEntry = in.readParcelable(WaitListEntry.class.getClassLoader());
        // A code with no matching constant comes back as Unknown.
        eCheckInStatus = ECheckInStatus.valueOf(in.readInt());

        // The arrival, arrival-window and queue-join times below follow the same -1 convention for
        // null.
        long arrivalDateTimeMillis = in.readLong();
        if (arrivalDateTimeMillis > 0) {
            arrivalDateTime = new Date(arrivalDateTimeMillis);
        }

        long arrivalWindowStartMillis = in.readLong();
        if (arrivalWindowStartMillis > 0) {
            arrivalWindowStartDateTime = new Date(arrivalWindowStartMillis);
        }

        long arrivalWindowEndMillis = in.readLong();
        if (arrivalWindowEndMillis > 0) {
            arrivalWindowEndDateTime = new Date(arrivalWindowEndMillis);
        }

        long queueJoinTimeMillis = in.readLong();
        if (queueJoinTimeMillis > 0) {
            queueJoinTime = new Date(queueJoinTimeMillis);
        }

        // The length is written before the bytes so the array can be allocated at the right size
        // before readByteArray fills it. A null barcode was written as length 0, so it returns as
        // an empty array.
        int barcodeBytesLength = in.readInt();
        barcodeBytes = new byte[barcodeBytesLength];
        in.readByteArray(barcodeBytes);

        durationMinutes = in.readInt();
        earlyArrivalReason = in.readString();
        barcodeKey = in.readString();
        cannotJoinReason = InitVideoResponse.TelemedicineCannotJoinReason.getEnum(in.readInt());
        vendorId = in.readInt();
        fdiId = in.readString();
        waitingRoomFdiId = in.readString();
        hardwareTestFdiId = in.readString();
        earlyStartDuration = in.readInt();
        // Can be null if null was written; getOrgInfoList substitutes a fresh instance in that
        // case.
        primaryOrgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        in.readTypedList(orgInfoList, OrganizationInfo.CREATOR);
        referenceId = in.readString();
        // writeToParcel writes 0 for a null mode, and 0 maps back to Unknown.
        visitMode = VisitMode.valueOf(in.readInt());
        visitCategory = VisitCategory.valueOf(in.readInt());
        location = in.readParcelable(AppointmentLocation.class.getClassLoader());
        avsType = AvsType.valueOf(in.readInt());
        eVisit = in.readParcelable(EVisit.class.getClassLoader());
        patientNextStepInstructions = in.readString();
        selfArrivalMechanism = in.readInt();
        justScheduledDetails = in.readParcelable(JustScheduledDetails.class.getClassLoader());
        numberOfAvailableAppointments = in.readInt();
        appointmentName = in.readString();
        ticketId = in.readString();
        // An unmatched code falls back to DEFAULT.
        arrivalStatus = ArrivalStatus.valueOf(in.readInt());
        // Fills the existing final list; the own-actions list is the only one ever written.
        in.readStringList(additionalActions);
        in.readTypedList(surgicalCases, SurgicalCase.CREATOR);
        procedureCount = in.readInt();
        primaryProcedureName = in.readString();
    }

    public AvsType getAvsType() {
        return avsType;
    }

    public void setAvsType(AvsType avsType) {
        this.avsType = avsType;
    }

    /**
     * Returns the origin (0,0) when either the provider or the department cannot be resolved, so
     * the result is never null. Both lookups may cache a provider and a department as a side
     * effect.
     */
    public LatLng getLatLng() {
        if (getPrimaryProvider() == null || getPrimaryDepartment() == null)
            return new LatLng(0,0);

        return getPrimaryDepartment().getLatLng();
    }

    /**
     * Fetches the early start duration in minutes.
     *
     * @return Early start duration.
     */
    public int getEarlyStartDuration() {
        return earlyStartDuration;
    }

    /**
     * Checks whether this appointment has an active org info.
     *
     * @return True if there is an active org info for this appointment, and false otherwise.
     */
    public boolean hasActiveOrgInfo() {
        // Reads the field directly, so the result can differ from getPrimaryOrgInfo().isActive()
        // when orgInfoList holds other entries.
        return primaryOrgInfo != null && primaryOrgInfo.isActive();
    }

    public boolean hasNotificationBeenSent() {
        return hasNotificationBeenSent;
    }

    public void setHasNotificationBeenSent(boolean hasNotificationBeenSent) {
        this.hasNotificationBeenSent = hasNotificationBeenSent;
    }

    public String getFdiId() {
        // A null or whitespace-only ID is returned as an empty string; for example, "  " gives "".
        return hasFdiId() ? fdiId : "";
    }

    /**
     * Checks whether this appointment has non-empty FDI ID.
     *
     * @return True if this appointment has non-empty FDI ID, and false otherwise.
     */
    public boolean hasFdiId() {
        return !StringUtils.isNullOrWhiteSpace(fdiId);
    }

    /**
     * Fetches the FDI ID that could be used for the waiting room.
     * @return The FDI ID for the waiting room.
     */
    public String getWaitingRoomFdiId() {
        // Uses the same empty-string rule as getFdiId.
        return hasWaitingRoomFdiId() ? waitingRoomFdiId : "";
    }

    /**
     * Checks whether this appointment has waiting room FDI ID.
     *
     * @return True if this appointment has waiting room FDI ID, and false otherwise.
     */
    public boolean hasWaitingRoomFdiId() {
        return !StringUtils.isNullOrWhiteSpace(waitingRoomFdiId);
    }

    /**
     * Fetches the FDI id for the hardware test.
     *
     * @return Hardware test FDI ID.
     */
    public String getHardwareTestFdiId() {
        // Uses the same empty-string rule as getFdiId.
        return hasHardwareTestFdiId() ? hardwareTestFdiId : "";
    }

    /**
     * Checks whether this appointment has hardware test FDI ID.
     *
     * @return True if this appointment has hardware test FDI ID, and false otherwise.
     */
    public boolean hasHardwareTestFdiId() {
        return !StringUtils.isNullOrWhiteSpace(hardwareTestFdiId);
    }

    /**
     * Determine if this appointment's department selectable
     *
     * @return True if this appointment's department selectable or there is no department
     */
    public boolean isDepartmentSelectable() {
        // Resolved through getPrimaryDepartment, which may derive the department from the provider
        // and cache it.
        if (getPrimaryDepartment() == null) {
            return true;
        } else {
            return getPrimaryDepartment().isSelectable();
        }
    }

    /**
     * Determine if this appointment is in department online
     *
     * @return True if this appointment is in department online or there is no department
     */
    public boolean isDepartmentOnline() {
        // Resolved through getPrimaryDepartment, with the same possible fallback to the provider's
        // department.
        if (getPrimaryDepartment() == null) {
            return true;
        } else {
            return getPrimaryDepartment().isOnline();
        }

    }

    /**
     * Determine if this appointment's department is inactive
     *
     * @return True if this appointment's department is inactive or there is no department
     */
    public boolean isDepartmentInactive() {
        // Resolved through getPrimaryDepartment, with the same possible fallback to the provider's
        // department.
        if (getPrimaryDepartment() == null) {
            return true;
        } else {
            return getPrimaryDepartment().isInactive();
        }
    }

    /**
     * Flag indicating patient-initiated arrival is allowed for this appointment
     *
     * @return True if user initiated arrival is allowed
     */
    public boolean isUserInitiatedArrivalAllowed() {
        return isUserInitiatedArrivalAllowed;
    }

    public void setUserInitiatedArrivalAllowed(boolean userInitiatedArrivalAllowed) {
        isUserInitiatedArrivalAllowed = userInitiatedArrivalAllowed;
    }

    /**
     * Flag indicating the patient left the visit without being seen
     *
     * @return Whether the patient left without being seen
     */
    public boolean isLeftWithoutSeen() {
        return leftWithoutSeen;
    }

    public void setLeftWithoutSeen(boolean leftWithoutSeen) {
        this.leftWithoutSeen = leftWithoutSeen;
    }

    /**
     * Fetches the value of isNoShow bool which defines whether the appointment is no show or not
     * @return Returns true if the appointment is no show otherwise false
     */
    public boolean isNoShow() {
        return isNoShow;
    }

    public void setNoShow(boolean noShow) {
        isNoShow = noShow;
    }

    /**
     * Time the patient joined the queue
     *
     * @return Time the patient joined the queue
     */
    public Date getQueueJoinTime() {
        return queueJoinTime;
    }

    /**
     * Fetches the contact serial number of this appointment.
     *
     * @return Appointment contact serial number
     */
    public String getContactSerialNumber() {
        return contactSerialNumber;
    }

    /**
     * Sets the contact serial number of this appointment.
     *
     * @param value An Appointment contact identifier.
     */
    public void setContactSerialNumber(String value) {
        this.contactSerialNumber = value;
    }

    /**
     * Fetches the date of the appointment as received
     * @return The string representation of the appointment date
     */
    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public int getVendorId() {
        return vendorId;
    }

    public boolean canJoinVideoVisit() {
        return canJoinVideoVisit;
    }

    /**
     * Flag to show if patient can reschedule the appointment
     *
     * @return True if the appointment can be rescheduled
     */
    public boolean canReschedule() {
        return canReschedule;
    }

    /**
     * Flag showing if patient has sent a cancel request
     *
     * @return True if a cancellation request has been sent
     */
    public boolean isCancelRequestSent() {
        return cancelRequestSent;
    }

    public void setCancelRequestSent(boolean cancelRequestSent) {
        this.cancelRequestSent = cancelRequestSent;
    }

    /**
     * Method to check if clinical information is available
     *
     * @return True if there is clinical information available
     */
    public boolean isClinicalInformationAvailable() {
        return isClinicalInformationAvailable;
    }

    public void setClinicalInformationAvailable(boolean clinicalInformationAvailable) {
        isClinicalInformationAvailable = clinicalInformationAvailable;
    }

    /**
     * Method to check if clinical note is available
     *
     * @return True if there is clinical note available
     */
    public boolean isClinicalNoteAvailable() {
        return isClinicalNoteAvailable;
    }

    public void setClinicalNoteAvailable(boolean clinicalNoteAvailable) {
        isClinicalNoteAvailable = clinicalNoteAvailable;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    /**
     * Fetches the date time of discharge for this appointment.
     *
     * @return Date time of discharge for this appointment.
     */
    public Date getDischargeDate() {
        return dischargeDate;
    }

    public void setDischargeDate(Date dischargeDate) {
        this.dischargeDate = dischargeDate;
    }

    /**
     * Fetches the appointment's reference ID.
     *
     * @return The reference ID for this appointment.
     */
    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public Integer getDurationMinutes() {
        // Boxed from a primitive field, so the result is never null.
        return durationMinutes;
    }

    public Boolean canDisplayDuration() {
        // Boxed from a primitive field, so the result is never null.
        return canDisplayDuration;
    }

    /**
     * Fetches the number of available appointments.
     *
     * @return The number of available appointments.
     */
    public int getNumberOfAvailableAppointments() {
        return this.numberOfAvailableAppointments;
    }

    /**
     * Check whether the appointment has comp appointments or not
     * @return True if the appointment has comp appointments otherwise false
     */
    public boolean hasComponentAppointments(){
        // A plain size check; the components themselves are not inspected.
        return componentAppointments.size() > 0;
    }

    /**
     * Check whether the appointment has multiple comp appointments or not
     * @return True if the appointment has more than 1 comp appointment otherwise false
     */
    public boolean hasMultipleComponents(){
        return getComponentAppointments().size() > 1;
    }

    /**
     * Fetches the EVisit details
     * @return EVisit
     */
    public EVisit getEVisit() {
        return eVisit;
    }


    /**
     * Method to get component appointments
     *
     * @return a list of component appointments
     */
    public List<Appointment> getComponentAppointments() {
        return componentAppointments;
    }

    /**
     * Fetches the additional actions, merged without duplicates from all component appointments.
     *
     * @return The additional actions for this appointment.
     */
    public List<String> getAdditionalActions() {
        // Merges this appointment's actions with each component's, recursing through nested
        // components, then drops repeats using string equality. For example, own [A] with
        // components [A, B] and [B] leaves one A and one B.
        if (hasComponentAppointments()) {
            List<String> actions = new ArrayList<>(additionalActions);
            for (Appointment component : getComponentAppointments()) {
                actions.addAll(component.getAdditionalActions());
            }
            return ListUtil.removeDuplicates(actions, new ListUtil.IDuplicateDetector<String>() {
                @Override
                public boolean isDuplicate(String first, String second) {
                    return first.equals(second);
                }
            });
        }
        // Without components, the backing list itself is returned, so a caller's changes show up
        // in this appointment and in what writeToParcel stores. With components, a new list is
        // returned instead.
        return additionalActions;
    }

    /**
     * Add to a person's wait list method
     *
     * @return True if allowed to add to wait list
     */
    public boolean canAddToWaitList() {
        return canAddToWaitList;
    }

    /**
     * Method to get the time zone of the department of this appointment.
     *
     * @return Associated TimeZone instance for this appointment.
     */
    public TimeZone getDeptTimeZone() {
        // Unlike resolveTimeZone, this ignores the location's zone and caches nothing. It prefers
        // the ID string, then the department's zone, then the device default.
        if (StringHelper.isEmpty((CharSequence) deptTimeZone)) {
            return primaryDepartment == null ? TimeZone.getDefault() : primaryDepartment.getTimeZone();
        }
        return TimeZone.getTimeZone(deptTimeZone);
    }

    public void setDeptTimeZone(String s) {
        deptTimeZone = s;
    }

    /**
     * Method to get copay information associated to the visit
     *
     * @return Copay information
     */
    public Copay getCopay() {
        return copay;
    }

    public ECheckInStatus getECheckInStatus() {
        if (hasComponentAppointments()) {
            // Only components that AppointmentUtil reports as supporting e-check-in take part. If
            // none do, the result is Unknown.
            List<Appointment> compAppts = ListUtil.filter(getComponentAppointments(),  new ListUtil.IConditionalPredicate<Appointment>() {

                @Override
                public boolean apply(Appointment item) {
                    return AppointmentUtil.supportsECheckIn(item);
                }
            });

            if (compAppts == null || compAppts.size() ==  0) {
                return ECheckInStatus.Unknown;
            }
            
             boolean isFullyCompleted = true;
             boolean hasNotStarted = false;
             boolean hasInProgress = false;

            // Each component's status comes from its own getECheckInStatus, so nested composites
            // are combined first.
            for (Appointment appointment : compAppts) {
                switch (appointment.getECheckInStatus()) {
                    case NotStarted:
                        hasNotStarted = true;
                        isFullyCompleted = false;
                        break;
                    case InProgress:
                        hasInProgress = true;
                        isFullyCompleted = false;
                        break;
                    case Completed:
                        break;
                    // NotOffered, NotYetAvailable, NotNeeded and Unknown all count against full
                    // completion without setting either of the other flags.
                    default:
                        isFullyCompleted = false;
                }
            }

            // Priority runs Completed (only if every counted component is Completed), then
            // InProgress, then NotStarted. For example, [Completed, NotStarted, InProgress] yields
            // InProgress, and [Completed, NotNeeded] yields Unknown.
            if (isFullyCompleted) {
                return ECheckInStatus.Completed;
            }

            if (hasInProgress) {
                return ECheckInStatus.InProgress;
            }

            if (hasNotStarted) {
                return ECheckInStatus.NotStarted;
            }

            return ECheckInStatus.Unknown;
        }
        // The stored field is used only when there are no components. writeToParcel also writes
        // this field, not the combined value.
        return eCheckInStatus;
    }

    /**
     * Method to get wait list entry information
     *
     * @return An instance of WaitListEntry
     */
    public WaitListEntry getWaitListEntry() {
        return waitListEntry;
    }

    public VisitCategory getVisitCategory() {
        return visitCategory;
    }

    /**
     * Method to get the visit mode of this appointment
     *
     * @return enum
     */
    public VisitMode getVisitMode() {
        return visitMode;
    }

    /**
     * Determine if additional steps are required for this appointment
     *
     * @return True if additional steps are required
     */
    public boolean areAdditionalStepsRequired() {
        return areAdditionalStepsRequired;
    }

    public int getSelfArrivalMechanism() {
        return selfArrivalMechanism;
    }

    /**
     * Method to check if the appointment has price estimate
     * @return True if there is an available price estimate
     */
    public boolean hasPvg() {
        return hasPvg;
    }

    /**
     * Fetches a collection of questionnaires that is associated with this appointment.
     *
     * @return Questionnaires associated with this appointment.
     */
    public List<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    /**
     * Fetches a collection of history questionnaires that is associated with this appointment.
     *
     * @return History questionnaires associated with this appointment.
     */
    public List<HistoryQuestionnaire> getHistoryQuestionnaires() {
        return historyQuestionnaires;
    }

    /**
     * Fetches a collection of {@link ECheckInStep} that is associated with this appointment.
     *
     * @return The list of {@link ECheckInStep}s associated with this appointment.
     */
    public List<ECheckInStep> getECheckInSteps() {
        return eCheckInSteps;
    }

    public boolean isInfinite() {
        return isInfinite;
    }

    /**
     * Method to check if the appointment is on demand
     * @return True if the appointment is on demand
     */
    public boolean isOnDemand() {
        return isOnDemand;
    }

    /**
     * Determine if appointment is in-person or telemedicine.
     *
     * @return False if in-person, true if telemedicine.
     */
    public boolean isTelemedicine() {
        return isTelemedicine;
    }

    /**
     * Fetches the reason that the patient cannot currently join the telemedicine appt.
     *
     * @return The reason that the patient cannot currently join the telemedicine appt.
     */
    public InitVideoResponse.TelemedicineCannotJoinReason getCannotJoinReason() {
        return cannotJoinReason;
    }

    /**
     * Flag indicating an MyChart AVS is available
     *
     * @return True if there is an after visit summary to display
     */
    public boolean hasMoAvs() {
        return hasMoAvs;
    }

    public void setHasMoAvs(boolean hasMoAvsVal) {
        hasMoAvs = hasMoAvsVal;
    }

    /**
     * Determine if appointment is dxr appt or not.
     *
     * @return True if is dxr appt, false otherwise.
     */
    public boolean isDxrAppointmentFlag() {
        return isDxrAppointment;
    }

    public boolean isNotViewed() {
        return isNotViewed;
    }

    public void setNotViewed(boolean notViewed) {
        this.isNotViewed = notViewed;
    }

    public boolean isOnWaitList() {
        return isOnWaitList;
    }

    public void setOnWaitList(boolean onWaitList) {
        isOnWaitList = onWaitList;
    }

    public boolean isHovPreAdmission() {
        return isHovPreAdmission;
    }

    public boolean shouldHideVisitTime() {
        return shouldHideVisitTime;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getAppointmentName() {
        return appointmentName;
    }

    public AppointmentLocation getLocation() {
        return location;
    }

    /**
     * Fetches the surgical cases, creating an empty list if there is none.
     *
     * @return A non-null list of surgical cases.
     */
    public List<SurgicalCase> getSurgicalCases() {
        // Guards against a null list so callers can iterate the result directly.
        if (surgicalCases == null) {
            surgicalCases = new ArrayList<>();
        }
        return surgicalCases;
    }

    /**
     * Fetches the number of procedures. When counted from the surgical cases and there is exactly one,
     * its name is stored as the primary procedure name.
     *
     * @return The number of procedures.
     */
    public int getProcedureCount() {
        // A positive count from the procedurecount tag wins. Otherwise, the count is summed over
        // the procedure lists of the surgical cases.
        int count = procedureCount;
        if (count > 0) {
            return count;
        }
        if (!getSurgicalCases().isEmpty()) {
            int total = 0;
            for (SurgicalCase sc : surgicalCases) {
                List<SurgicalProcedure> procedures = sc.getProcedures();
                if (procedures != null) {
                    total += procedures.size();
                    // Records a name only when the running total is exactly one after a case. For
                    // example, cases [X] then [Y, Z] give a total of 3 with primaryProcedureName
                    // X, while a single case [Y, Z] gives 2 and leaves the name as it was.
                    if (total == 1) {
                        primaryProcedureName = procedures.get(0).getName();
                    }
                }
            }
            return total;
        }
        return 0;
    }

    /**
     * UpcomingLD counts as an admission alongside upcoming and past admissions; neither ED
     * category does.
     */
    public boolean isAdmissionVisit() {
        return visitCategory == VisitCategory.UpcomingAdmission || visitCategory == VisitCategory.UpcomingLD
                || visitCategory == VisitCategory.PastAdmission;
    }

    public boolean isUpcomingED() {
        return visitCategory == VisitCategory.UpcomingED;
    }

    /**
     * Fetches the phone number of the department or provider, or of the first component appointment that has one.
     *
     * @return The phone number, or null if none is available.
     */
    public String getPhoneNumber() {
        // Returns the first component that has a number. hasPhoneNumber itself calls
        // getPhoneNumber, so that component's lookup runs twice, and nested composites are
        // searched through their own components.
        if (hasComponentAppointments()) {
            for (Appointment component : getComponentAppointments()) {
                if (component.hasPhoneNumber()) {
                    return component.getPhoneNumber();
                }
            }
            return null;
        }
        Department department = getPrimaryDepartment();
        Provider provider = getPrimaryProvider();
        // The department's number is preferred; the provider's is used only when the department's
        // is null or blank.
        if (department != null && !StringUtils.isNullOrWhiteSpace(department.getPhoneNumber())) {
            return department.getPhoneNumber();
        }
        if (provider != null && !StringUtils.isNullOrWhiteSpace(provider.getPhoneNumber())) {
            return provider.getPhoneNumber();
        }
        return null;
    }

    public boolean hasPhoneNumber() {
        // Runs the full lookup, including the component search, on every call.
        return !StringUtils.isNullOrWhiteSpace(getPhoneNumber());
    }

    public int getDepartmentSortOrder() {
        // 100 is the fallback when either the provider or the department cannot be resolved.
        if (getPrimaryProvider() != null && getPrimaryDepartment() != null) {
            return getPrimaryDepartment().getSortOrder();
        }
        return 100;
    }

    public DisplayText getHospitalVisitText() {
        // The same resource getDisplayNameText uses for admissions without procedures.
        return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
    }

    /**
     * Builds the display name of the visit from its category, procedures, component appointments or visit type.
     *
     * @return The display text for this appointment.
     */
    public DisplayText getDisplayNameText() {
        switch (getVisitCategory()) {
            case UpcomingAdmission: {
                // getProcedureCount must run before primaryProcedureName is read below, because
                // when it counts from surgical cases, it is what stores that name.
                int count = getProcedureCount();
                if (count == 0) {
                    return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
                }
                // A single procedure shows its name, falling back to the hospital visit text when
                // no name is known. Two or more procedures show the generic upcoming-procedures
                // text.
                if (count == 1) {
                    return StringUtils.isNullOrWhiteSpace(primaryProcedureName)
                            ? new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit)
                            : new DisplayText.PlainText(primaryProcedureName);
                }
                return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_procedures);
            }
            case PastAdmission:
                return getHospitalVisitText();
            case UpcomingLD:
                return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_delivery);
            default:
                // Only a blank visit type name leads to the component-based title. A named visit
                // type goes straight to the eVisit check or to the plain name.
                if (StringUtils.isNullOrWhiteSpace(visitType.getName())) {
                    final int componentCount = getComponentAppointments().size();
                    if (hasComponentAppointments() && componentCount > 0) {
                        if (componentCount == 1) {
                            // A single component is shown with its own display text, which may
                            // recurse further.
                            return getComponentAppointments().get(0).getDisplayNameText();
                        }
                        // The text is built only when a Context is supplied, but componentCount is
                        // fixed now. With 3 components, the string gets the first component's name
                        // and "2" for the remaining ones.
                        return new DisplayText.ComputedText(new DisplayText.ComputedText.TextProvider() {
                            @Override
                            public String getText(Context context) {
                                String firstName = getComponentAppointments().get(0).getDisplayName(context);
                                if (componentCount == 2) {
                                    String secondName = getComponentAppointments().get(1).getDisplayName(context);
                                    return context.getString(R.string.wp_appointment_panel_visit_title_two_component_appointments,
                                            firstName, secondName);
                                }
                                return context.getString(R.string.wp_appointment_panel_visit_title_more_than_two_component_appointments,
                                        firstName, Integer.toString(componentCount - 1));
                            }
                        });
                    }
                    // Reached when there is no visit type name and no component to name the visit
                    // after.
                    return new DisplayText.ResourceText(R.string.wp_appointment_visit_default_name);
                }
                if (isEVisit()) {
                    // The reason is read now and captured. The configured eVisit title is looked
                    // up only when the text is resolved with a Context.
                    final String reasonForVisit = getEVisit().getReasonForVisit();
                    return new DisplayText.ComputedText(new DisplayText.ComputedText.TextProvider() {
                        @Override
                        public String getText(Context context) {
                            return context.getString(R.string.wp_evisit_visit_type_display,
                                    CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE), reasonForVisit);
                        }
                    });
                }
                return new DisplayText.PlainText(visitType.getName());
        }
    }

    public String getDisplayName(Context context) {
        // Builds the display text and resolves it at once with the given Context.
        return getDisplayNameText().getText(context);
    }

    /**
     * Default constructor used for parsing
     */
    public Appointment() {
        // visitType starts as an empty Category for parseVisitType to fill. vendorId starts at -1
        // to show that no vendorid tag has been parsed yet.
        visitType = new Category();
        vendorId = -1;
    }

    /**
     * Method to set the visit mode of this appointment.
     *
     */
    public void setVisitMode(VisitMode value) {
        visitMode = value;
    }

    /***
     * Returns the barcode key for the appointment
     *
     * @return The barcode key
     */
    public String getBarcodeKey() {
        return barcodeKey;
    }

    public void setHasPdfSnapshot(boolean value) {
        hasPdfSnapshot = value;
    }

    public void setWaitListEntry(WaitListEntry value) {
        waitListEntry = value;
    }

    public void setVisitCategory(VisitCategory value) {
        visitCategory = value;
    }

    public void setSelfArrivalMechanism(int selfArrivalMechanism) {
        this.selfArrivalMechanism = selfArrivalMechanism;
    }

    public JustScheduledDetails getJustScheduledDetails() {
        return justScheduledDetails;
    }

    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails) {
        this.justScheduledDetails = justScheduledDetails;
    }

    public String getPatientNextStepInstructions() {
        return patientNextStepInstructions;
    }

    public void setPatientNextStepInstructions(String patientNextStepInstructions) {
        this.patientNextStepInstructions = patientNextStepInstructions;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }

    /**
     * Method that determines if the appointment is a surgery.
     *
     * @return True if the appointment is a surgery.
     */
    public boolean isSurgeryVisit() {
        // With a known category, only UpcomingSurgery counts, so PastSurgery returns false. The
        // isSurgery flag is consulted only when the category is Unknown.
        return visitCategory == VisitCategory.Unknown
                ? isSurgery
                : visitCategory == VisitCategory.UpcomingSurgery;
    }

    public void setSurgery(boolean surgery) {
        isSurgery = surgery;
    }

    /**
     * @return The most descriptive portion of the visit that we have available.
     */
    public String getVisitDescription() {

        // For upcoming admissions with cases, the non-empty case titles are joined with newlines;
        // this is an empty string if no case has a title. All other visits return visitName.
        if (visitCategory == VisitCategory.UpcomingAdmission && surgicalCases != null && surgicalCases.size() > 0) {
            List<String> procTitleList = new ArrayList<String>();
            String procTitle = null;
            for (SurgicalCase sc : surgicalCases) {
                procTitle = sc.getTitle();
                if (!StringHelper.isEmpty((CharSequence) procTitle)) {
                    procTitleList.add(procTitle);
                }
            }
            return TextUtils.join("\n", procTitleList);
        }

        return visitName;
    }

    /**
     * Method to determine the time of day of the surgery.
     *
     * @return The time of day of the surgery.
     */
    public String getSurgeryTimeOfDay() {
        return surgeryTimeOfDay;
    }

    public void setSurgeryTimeOfDay(String surgeryTimeOfDay) {
        this.surgeryTimeOfDay = surgeryTimeOfDay;
    }

    /**
     * Method to determine whether the time of the appointment is null.
     *
     * @return True if time of the appointment is null.
     */
    public boolean isTimeNull() {
        return isTimeNull;
    }

    public void setTimeNull(boolean timeNull) {
        isTimeNull = timeNull;
    }

    /**
     * Method to determine whether the appointment time is TBD (to be determined).
     * The flag is ignored when a surgery time of day is present.
     *
     * @return True if time of the appointment is TBD.
     */
    public boolean isTimeToBeDetermined() {
        // Only a null or empty time of day lets the flag through. A whitespace-only value blocks
        // it here even though hasSurgeryTimeOfDay treats that value as absent.
        return isTimeTbd && (this.surgeryTimeOfDay == null || this.surgeryTimeOfDay.isEmpty());
    }

    public boolean hasSurgeryTimeOfDay() {
        return !StringUtils.isNullOrWhiteSpace(surgeryTimeOfDay);
    }

    /**
     * Method to determine whether or not the appointment can be canceled.
     *
     * @return True if a user can cancel the appointment.
     */
    public boolean canCancelAppointment() {
        // The server's permission flag is always required. Beyond that, either an active primary
        // organization or access to the APPTCANCEL feature suffices.
        return (hasActiveOrgInfo() || FeatureUtil.hasAccess("APPTCANCEL")) && this.cancelRequestAllowed;
    }

    public void setCancelRequestAllowed(boolean val) {
        this.cancelRequestAllowed = val;
    }

    /**
     * Method to determine if the appointment can be canceled directly
     *
     * @return True if the appointment can be canceled directly
     */
    public boolean canCancelDirect() {
        // The server's direct-cancel flag is always required. Beyond that, either an active
        // primary organization or access to APPTDIRCANCEL suffices.
        return (hasActiveOrgInfo() || FeatureUtil.hasAccess("APPTDIRCANCEL")) && this.canCancelDirect;
    }

    public void setCanCancelDirect(boolean value) {
        this.canCancelDirect = value;
    }

    /**
     * Compute the appointment time, moved to midnight or noon when a surgery time of day says am or pm
     *
     * @return The date for the particular appointment
     */
    public Date getAdjustedDateTime() {
        if (hasSurgeryTimeOfDay()) {
            // Uses getTimeZone, so a remote visit is adjusted in the device's zone. Only
            // HOUR_OF_DAY changes: 09:30 with "AM" becomes 00:30, and with "PM" becomes 12:30 on
            // the same day.
            Calendar calendarFormat = Calendar.getInstance(getTimeZone());
            calendarFormat.setTime(dateTime);

            // am is checked first, so a value containing both, such as "AM/PM", moves to midnight.
            // Text with neither returns dateTime unchanged.
            if (surgeryTimeOfDay.toLowerCase().contains("am")) {
                calendarFormat.set(Calendar.HOUR_OF_DAY, 0);
                return calendarFormat.getTime();
            }

            if (surgeryTimeOfDay.toLowerCase().contains("pm")) {
                calendarFormat.set(Calendar.HOUR_OF_DAY, 12);
                return calendarFormat.getTime();
            }
        }
        return dateTime;
    }

    /**
     * Resolve the appointment time zone from the location, the department time zone or the department
     *
     * @return TimeZone as relevant to the appointment for configuring calendar instances
     */
    public TimeZone resolveTimeZone() {
        // The first result is cached and never cleared, so later changes to location or
        // deptTimeZone have no effect. The cache is not written to a Parcel, so a rebuilt
        // appointment resolves again.
        if (cachedTimeZone == null) {
            // Priority runs from the location's zone ID, to deptTimeZone, to the department's
            // zone, to the device default.
            if (!StringHelper.isEmpty((CharSequence) location.getTimeZoneId())) {
                cachedTimeZone = TimeZone.getTimeZone(location.getTimeZoneId());
            } else if (!StringHelper.isEmpty((CharSequence) deptTimeZone)) {
                cachedTimeZone = TimeZone.getTimeZone(deptTimeZone);
            } else if (getPrimaryDepartment() != null && getPrimaryDepartment().getTimeZone() != null) {
                cachedTimeZone = getPrimaryDepartment().getTimeZone();
            } else {

                cachedTimeZone = TimeZone.getDefault();
            }
        }
        return cachedTimeZone;
    }

    /**
     * Reveals the time zone for the appointment.
     *
     * @return The time zone configuration for the appointment.
     * @see #resolveTimeZone()
     */
    public TimeZone getTimeZone() {
        // Telemedicine and in-home visits always use the device's zone, whatever the location or
        // department says.
        if (this.isRemoteVisit()) {
            return TimeZone.getDefault();
        }

        TimeZone tz = this.resolveTimeZone();
        if (tz == null) {
            tz = TimeZone.getDefault();
        }

        return tz;
    }

    /**
     * Whether the appointment is a telemedicine or in-home visit
     */
    public boolean isRemoteVisit() {
        // Reads isInHomeVisit directly; getTimeZone relies on this to choose the device zone.
        return isTelemedicine() || isInHomeVisit;
    }

    /**
     * Flag showing if the appointment is an eVisit
     *
     * @return Whether the appointment is eVisit or not
     */
    public boolean isEVisit() {
        return isEVisit;
    }

    /**
     * Fetches the early arrival reason for this appointment.
     *
     * @return Early arrival reason
     */
    public String getEarlyArrivalReason() {
        return earlyArrivalReason;
    }

    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    public Date getArrivalWindowStartDateTime() {
        return arrivalWindowStartDateTime;
    }

    public Date getArrivalWindowEndDateTime() {
        return arrivalWindowEndDateTime;
    }

    public ArrivalStatus getArrivalStatus() {
        return arrivalStatus;
    }

    /**
     * Fetches the primary provider that is associated to this appointment.
     *
     * @return Primary Provider of this appointment.
     */
    public Provider getPrimaryProvider() {
        // The chosen provider is stored in the field, so later calls and writeToParcel see it.
        // When PANEL_APPOINTMENTS is available, no fallback happens and null is returned if no
        // primary provider was set.
        if (primaryProvider == null && !FeatureUtil.isAvailable(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)) {
            if (providers.size() > 0) {
                primaryProvider = providers.get(0);
            }
        }
        return primaryProvider;
    }

    /***
     * Fetches the Primary Department of the Appointment
     *
     * @return Department the department of the appointment
     */
    public Department getPrimaryDepartment() {
        // Under the same feature condition, falls back to the department of the resolved provider
        // and caches it.
        if (primaryDepartment == null && !FeatureUtil.isAvailable(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)) {
            Provider p = getPrimaryProvider();
            primaryDepartment = p == null ? null : p.getDepartment();
        }

        return primaryDepartment;
    }

    /**
     * Fetches the primary organization information that is associated to this appointment.
     *
     * @return Primary organization information that is associated to this appointment.
     */
    public OrganizationInfo getPrimaryOrgInfo() {
        // getOrgInfoList is called first, so an empty list first gets primaryOrgInfo inserted; the
        // result is then the list's first entry.
        return getOrgInfoList().size() > 0 ? orgInfoList.get(0) : new OrganizationInfo();
    }

    /**
     * Fetches a collection of organization information associated to this appointment.
     *
     * @return A non-null collection of organization information.
     */
    public List<OrganizationInfo> getOrgInfoList() {
        // An empty list gets primaryOrgInfo appended, creating one if that field is null. This
        // changes the list, so the entry stays there and is also written to a Parcel.
        if (orgInfoList.size() == 0) {

            if (primaryOrgInfo == null) {
                primaryOrgInfo = new OrganizationInfo();
            }

            orgInfoList.add(primaryOrgInfo);
        }

        return orgInfoList;
    }

    public void setPrimaryProvider(Provider primaryProvider) {
        this.primaryProvider = primaryProvider;
    }

    public void setPatientInstructionBlank(boolean patientInstructionBlank) {
        this.patientInstructionBlank = patientInstructionBlank;
    }

    void parseVisitType(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Under the service namespace that XmlUtil returns for the CustomAsyncTask 2014 constant,
        // the visit type is a structured element parsed into visitType. In any other namespace,
        // only the element's text becomes the name.
        if (parser.getNamespace().equalsIgnoreCase(XmlUtil.getNamespaceUri(CustomAsyncTask.Namespace.MyChart_2014_Service))) {
            visitType.parse(parser, "VisitType");
        } else {
            visitType.setName(parser.nextText());
        }
    }

    public void setShowOnlyArrivalTime(boolean showOnlyArrivalTime) {
        this.showOnlyArrivalTime = showOnlyArrivalTime;
    }

    /**
     * Method to indicate if the user should only see the arrival time or not
     *
     * @return True if the user should only see the arrival time
     */
    public boolean shouldShowArrivalTime() {
        // Reads the raw isTimeTbd field, not isTimeToBeDetermined, so a surgery time of day does
        // not lift the TBD block here.
        return showOnlyArrivalTime && arrivalDateTime!= null && !isTimeTbd && !isTimeNull;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Steps through events until XmlUtil reports the end of endTag. Tags not listed in the
        // switch are ignored, and parser.next() moves on event by event.
        int event = parser.next();
        while (XmlUtil.isWithinElement(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing first means element names match regardless of their case in the XML.
                String tagName = StringHelper.toLowerCase(XmlUtil.getElementName(parser));
                switch (tagName) {
                    case "csn":
                        setContactSerialNumber(parser.nextText());
                        break;
                    case "componentappointments":
                        // Both component-list tags clear and refill the same list, so whichever
                        // appears last in the XML wins.
                        componentAppointments.clear();
                        componentAppointments.addAll(
                                XmlUtil.parseList(
                                        parser,
                                        "Appointment",
                                        "ComponentAppointments",
                                        Appointment.class
                                ).getList());
                        break;
                    case "detailedcomponentappointments":
                        componentAppointments.clear();
                        componentAppointments.addAll(
                                XmlUtil.parseList(parser,
                                        "DetailedAppointment",
                                        "DetailedComponentAppointments",
                                        Appointment.class
                                ).getList());
                        break;
                    case "primarydepartment":
                        Department department = new Department();
                        department.parse(parser, "PrimaryDepartment");

                        primaryDepartment = department;
                        break;
                    case "patientinstruction":
                        // Only whether the instruction text is blank is kept; the text itself is
                        // discarded.
                        setPatientInstructionBlank(StringHelper.isBlank(parser.nextText()));
                        break;
                    case "htmlpatientinstructions":
                        setHtmlPatientInstructions(parser.nextText());
                        break;
                    case "primaryprovider":
                        // Sets only the primary provider; the providers list is left as it was.
                        Provider pcp = new Provider(true);
                        pcp.parse(parser, "PrimaryProvider");
                        setPrimaryProvider(pcp);
                        break;
                    case "provider":
                        // A single provider tag becomes both the primary provider and the only
                        // entry in providers, replacing anything an earlier providers tag stored.
                        Provider p = new Provider(true);
                        p.parse(parser, "provider");
                        setPrimaryProvider(p);
                        providers.clear();
                        providers.add(p);
                        break;
                    case "providers":
                        providers.clear();
                        providers.addAll(
                                XmlUtil.parseList(
                                parser,
                                "provider",
                                "providers",
                                Provider.class
                                ).getList());
                        // An empty providers element still leaves one empty Provider in the list,
                        // which getPrimaryProvider may then adopt.
                        if (providers.size() == 0) {
                            providers.add(new Provider(true));
                        }
                        break;
                    case "surgerytimeofday":
                        setSurgeryTimeOfDay(parser.nextText());
                        break;
                    case "visittype":
                        parseVisitType(parser);
                        break;
                    case "istelemedicine":
                        isTelemedicine = Boolean.valueOf(parser.nextText());
                        break;
                    case "isondemand":
                        isOnDemand = Boolean.valueOf(parser.nextText());
                        break;
                    case "telehealthmode":
                        // VisitMode.valueOf returns null for an unknown code, and writeToParcel
                        // later writes a null mode as 0.
                        setVisitMode(VisitMode.valueOf(
                                Integer.valueOf(parser.nextText())
                        ));
                        break;
                    case "vendorid":
                        try {
                            vendorId = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException ignored) {
                            // 0 here differs from the -1 default, which tells a malformed value
                            // apart from an absent tag.
                            vendorId = 0;
                        }
                        break;
                    case "fdiid":
                        fdiId = parser.nextText();
                        break;
                    case "waitingroomfdiid":
                        waitingRoomFdiId = parser.nextText();
                        break;
                    case "hardwaretestfdiid":
                        hardwareTestFdiId = parser.nextText();
                        break;
                    case "evisit":
                        // An empty element leaves isEVisit false and eVisit unchanged.
                        if (!XmlUtil.isEmptyElement(parser)) {
                            isEVisit = true;
                            eVisit = EVisitParser.parse(parser, "evisit");
                        }
                        break;
                    case "earlystartduration":
                        try {
                            earlyStartDuration = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException ignored) {
                            earlyStartDuration = 0;
                        }
                        break;
                    case "depttimezone":
                        setDeptTimeZone(parser.nextText());
                        break;
                    case "canjoinvideovisit":
                        canJoinVideoVisit = Boolean.valueOf(parser.nextText());
                        break;
                    case "istimetbd":
                        isTimeTbd = Boolean.valueOf(parser.nextText());
                        break;
                    case "canaddtowaitlist":
                        canAddToWaitList = Boolean.valueOf(parser.nextText());
                        break;
                    case "barcodekey":
                        barcodeKey = parser.nextText();
                        break;
                    case "echeckinstatus":
                        try {
                            // Both non-numeric text and unrecognized codes end up as Unknown.
                            eCheckInStatus = ECheckInStatus.valueOf(Integer.valueOf(parser.nextText()));
                        } catch (NumberFormatException ignored) {
                            eCheckInStatus = ECheckInStatus.Unknown;
                        }
                        break;
                    case "arrivaldatetime":
                        arrivalDateTime = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "arrivalwindowstartdatetime":
                        arrivalWindowStartDateTime = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "arrivalwindowenddatetime":
                        arrivalWindowEndDateTime = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "queuejointimeiso":
                        queueJoinTime = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "barcode":
                        // Decoded by EncodingUtil into the bytes that getBarcodeImage later hands
                        // to BitmapFactory.
                        barcodeBytes = EncodingUtil.decode(parser.nextText());
                        break;
                    case "durationminutes":
                        try {
                            durationMinutes = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException ignored) {
                            durationMinutes = 0;
                        }
                        break;
                    case "candisplayduration":
                        canDisplayDuration = Boolean.valueOf(parser.nextText());
                        break;
                    // Writes the same field as durationminutes; the later of the two tags wins.
                    case "duration":
                        try {
                            durationMinutes = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException ignored) {
                            durationMinutes = 0;
                        }
                        break;
                    case "historyquestionnaires":
                        historyQuestionnaires.clear();
                        historyQuestionnaires.addAll(
                                                XmlUtil.parseList(
                                                parser,
                                                "HistoryQuestionnaire",
                                                "HistoryQuestionnaires",
                                                HistoryQuestionnaire.class
                                                ).getList());
                        break;
                    case "questionnaires":
                        questionnaires.clear();
                        questionnaires.addAll(
                                XmlUtil.parseList(
                                        parser,
                                        "Questionnaire",
                                        "Questionnaires",
                                        Questionnaire.class
                                ).getList());
                        break;
                    case "echeckinsteps":
                        eCheckInSteps.clear();
                        eCheckInSteps.addAll(
                                XmlUtil.parseList(
                                        parser,
                                        "ECheckInStep",
                                        "ECheckInSteps",
                                        ECheckInStep.class
                                ).getList());
                        break;
                    case "earlyarrivalreason":
                        earlyArrivalReason = StringHelper.normalize(parser.nextText());
                        break;
                    case "isonwaitlist":
                        isOnWaitList = Boolean.valueOf(parser.nextText());
                        break;
                    case "areadditionalstepsrequired":
                        areAdditionalStepsRequired = Boolean.valueOf(parser.nextText());
                        break;
                    case "canreschedule":
                        canReschedule = Boolean.valueOf(parser.nextText());
                        break;
                    case "cannotjoinreason":
                        cannotJoinReason = InitVideoResponse.TelemedicineCannotJoinReason.getEnum(Integer.valueOf(parser.nextText()));
                        break;
                    case "arrivalstatus":
                        int arrivalStatusValue;
                        try {
                            // Non-numeric text falls back to DEFAULT, and so does an unmatched
                            // code through ArrivalStatus.valueOf.
                            arrivalStatusValue = Integer.parseInt(parser.nextText());
                            arrivalStatus = ArrivalStatus.valueOf(arrivalStatusValue);
                        } catch (NumberFormatException nfe) {
                            arrivalStatus = ArrivalStatus.DEFAULT;
                        }
                        break;
                    case "haspvg":
                        hasPvg = Boolean.valueOf(parser.nextText());
                        break;
                    case "isinhomevisit":
                        isInHomeVisit = Boolean.valueOf(parser.nextText());
                        break;
                    case "additionalactions":
                        // Cleared first so that a repeated tag replaces entries rather than adding
                        // to them.
                        additionalActions.clear();
                        XmlUtil.parseStringList(parser, event, additionalActions, "AdditionalActions");
                        break;
                    case "orginfo":
                        // Parses into the existing primaryOrgInfo object; the setter call then
                        // reassigns the same reference.
                        primaryOrgInfo.parse(parser, "orgInfo");
                        setPrimaryOrgInfo(primaryOrgInfo);
                        break;
                    case "orginfolist":
                        // Copies into orgInfoList, whose first entry then becomes what
                        // getPrimaryOrgInfo returns.
                        setOrgInfoList(XmlUtil.parseList(parser, "OrganizationInfo", "orgInfoList", OrganizationInfo.class).getList());
                        break;
                    case "isdxrappointment":
                        isDxrAppointment = Boolean.valueOf(parser.nextText());
                        break;
                    case "referenceid":
                        setReferenceId(parser.nextText());
                        break;
                    case "visitcategory":
                        // Unknown codes map to VisitCategory.Unknown, which makes isSurgeryVisit
                        // read the isSurgery flag instead.
                        setVisitCategory(VisitCategory.valueOf(Integer.parseInt(parser.nextText())));
                        break;
                    case "location":
                        location.parse(parser, "location");
                        break;
                    case "cases":
                        surgicalCases = XmlUtil.parseList(parser, "SurgicalCase", "Cases", SurgicalCase.class).getList();
                        break;
                    case "isnotviewed":
                        setNotViewed(Boolean.valueOf(parser.nextText()));
                        break;
                    case "iscanceled":
                        setCanceled(Boolean.valueOf(parser.nextText()));
                        break;
                    case "isnoshow":
                        setNoShow(Boolean.valueOf(parser.nextText()));
                        break;
                    case "leftwithoutseen":
                        setLeftWithoutSeen(Boolean.valueOf(parser.nextText()));
                        break;
                    case "primaryprocedurename":
                        primaryProcedureName = parser.nextText();
                        break;
                    case "procedurecount":
                        // A positive value here makes getProcedureCount skip counting the surgical
                        // cases.
                        procedureCount = Integer.valueOf(parser.nextText());
                        break;
                    case "hasmoavs":
                        setHasMoAvs(Boolean.valueOf(parser.nextText()));
                        break;
                    case "avstype":
                        setAvsType(AvsType.valueOf(Integer.parseInt(parser.nextText())));
                        break;
                    case "hasnotificationbeensent":
                        setHasNotificationBeenSent(Boolean.valueOf(parser.nextText()));
                        break;
                    case "patientnextstepinstructions":
                        setPatientNextStepInstructions(parser.nextText());
                        break;
                    case "isuserinitiatedarrivalallowed":
                        setUserInitiatedArrivalAllowed(Boolean.valueOf(parser.nextText()));
                        break;
                    case "selfarrivalmechanism":
                        setSelfArrivalMechanism(Integer.valueOf(parser.nextText()));
                        break;
                    case "ishovpreadmission":
                        isHovPreAdmission = Boolean.valueOf(parser.nextText());
                        break;
                    case "shouldhidevisittime":
                        shouldHideVisitTime = Boolean.valueOf(parser.nextText());
                        break;
                    case "isinfinite":
                        isInfinite = Boolean.valueOf(parser.nextText());
                        break;
                    case "numberofavailableappointments":
                        numberOfAvailableAppointments = Integer.valueOf(parser.nextText());
                        break;
                    case "waitlistentry":
                        // An empty element leaves any earlier wait list entry in place.
                        if (!XmlUtil.isEmptyElement(parser)) {
                            WaitListEntry value = new WaitListEntry();
                            value.parse(parser, "WaitListEntry");
                            setWaitListEntry(value);
                        }
                        break;
                    case "appointmentname":
                        appointmentName = parser.nextText();
                        break;
                    case "ticketid":
                        ticketId = parser.nextText();
                        break;
                    case "dischargedateiso":
                        setDischargeDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "datetime":
                        // The datetime and date tags write the same field with different parsers;
                        // the later tag wins.
                        setDateTime(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "dat":
                        // Keeps the raw text in dateText and leaves dateTime untouched.
                        setDateText(parser.nextText());
                        break;
                    case "date":
                        setDateTime(DateUtil.parseDefaultDate(parser.nextText()));
                        break;
                    case "copay":
                        if (!XmlUtil.isEmptyElement(parser)) {
                            Copay copayValue = new Copay();
                            copayValue.parse(parser, "copay");
                            copay = copayValue;
                        }
                        break;
                    case "confirmstatus":
                        // Text that getEnum does not recognize yields a null status.
                        setConfirmStatus(AppointmentConfirmStatus.getEnum(parser.nextText()));
                        break;
                    case "issurgery":
                        setSurgery(Boolean.valueOf(parser.nextText()));
                        break;
                    case "cancelrequestallowed":
                        setCancelRequestAllowed(Boolean.valueOf(parser.nextText()));
                        break;
                    case "canceldirectallowed":
                        setCanCancelDirect(Boolean.valueOf(parser.nextText()));
                        break;
                    case "cancelrequestsent":
                        setCancelRequestSent(Boolean.valueOf(parser.nextText()));
                        break;
                    case "haspdfsnapshot":
                        setHasPdfSnapshot(Boolean.valueOf(parser.nextText()));
                        break;
                    case "isclinicalinformationavailable":
                        setClinicalInformationAvailable(Boolean.valueOf((parser.nextText())));
                        break;
                    case "isclinicalnoteavailable":
                        setClinicalNoteAvailable(Boolean.valueOf((parser.nextText())));
                        break;
                    case "istimenull":
                        setTimeNull(Boolean.valueOf(parser.nextText()));
                        break;
                    case "showonlyarrivaltime":
                        setShowOnlyArrivalTime(Boolean.valueOf(parser.nextText()));
                        break;
                }
            }
            event = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes raw fields, not the values getters derive. primaryProvider and primaryDepartment
        // are null here unless set or cached earlier, and eCheckInStatus and additionalActions are
        // this appointment's own values rather than the component results.
        dest.writeTypedList(componentAppointments);
        dest.writeString(dateText);
        dest.writeString(contactSerialNumber);
        dest.writeParcelable(visitType, flags);
        dest.writeString(categoryName);
        dest.writeParcelable(primaryProvider, flags);
        dest.writeParcelable(primaryDepartment, flags);
        dest.writeTypedList(historyQuestionnaires);
        dest.writeTypedList(questionnaires);
        dest.writeTypedList(eCheckInSteps);
        // name() is stored so the constructor can restore the constant with valueOf. A null status
        // becomes an empty string, which the constructor turns back into null.
        dest.writeString(confirmStatus == null ? "" : confirmStatus.name());
        dest.writeString(visitName);
        dest.writeString(htmlPatientInstructions);
        dest.writeString(surgeryTimeOfDay);
        // Index positions must stay in step with the constructor's reads of the same array.
        boolean[] booleans = new boolean[34];
        booleans[0] = isTimeNull;
        booleans[1] = cancelRequestAllowed;
        booleans[2] = canCancelDirect;
        booleans[3] = cancelRequestSent;
        booleans[4] = isSurgery;
        booleans[5] = false;
        booleans[6] = isClinicalInformationAvailable;
        booleans[7] = isTelemedicine;
        booleans[8] = canJoinVideoVisit;
        booleans[9] = isTimeTbd;
        booleans[10] = canAddToWaitList;
        booleans[11] = hasPdfSnapshot;
        booleans[12] = canDisplayDuration;
        booleans[13] = isOnWaitList;
        booleans[14] = areAdditionalStepsRequired;
        booleans[15] = canReschedule;
        booleans[16] = patientInstructionBlank;
        booleans[17] = hasPvg;
        booleans[18] = isInHomeVisit;
        booleans[19] = isOnDemand;
        booleans[20] = isNotViewed;
        booleans[21] = isCanceled;
        booleans[22] = isNoShow;
        booleans[23] = leftWithoutSeen;
        booleans[24] = hasMoAvs;
        booleans[25] = isDxrAppointment;
        booleans[26] = isClinicalNoteAvailable;
        booleans[27] = isEVisit;
        booleans[28] = showOnlyArrivalTime;
        booleans[29] = isUserInitiatedArrivalAllowed;
        booleans[30] = hasNotificationBeenSent;
        booleans[31] = isHovPreAdmission;
        booleans[32] = shouldHideVisitTime;
        booleans[33] = isInfinite;
        dest.writeBooleanArray(booleans);
        // -1 marks a null date; the constructor rebuilds only positive values.
        dest.writeLong(dateTime == null ? -1 : dateTime.getTime());
        dest.writeLong(dischargeDate == null ? -1 : dischargeDate.getTime());
        dest.writeParcelable(copay, flags);
        dest.writeString(deptTimeZone);
        dest.writeTypedList(providers);
        dest.writeParcelable(waitListEntry, flags);
        dest.writeInt(eCheckInStatus.getValue());
        dest.writeLong(arrivalDateTime == null ? -1 : arrivalDateTime.getTime());
        dest.writeLong(arrivalWindowStartDateTime == null ? -1 : arrivalWindowStartDateTime.getTime());
        dest.writeLong(arrivalWindowEndDateTime == null ? -1 : arrivalWindowEndDateTime.getTime());
        dest.writeLong(queueJoinTime == null ? -1 : queueJoinTime.getTime());
        // The length goes first, then the bytes; a null barcode becomes length 0 followed by an
        // empty array.
        dest.writeInt(barcodeBytes == null ? 0 : barcodeBytes.length);
        dest.writeByteArray(barcodeBytes == null ? new byte[0] : barcodeBytes);
        dest.writeInt(durationMinutes);
        dest.writeString(earlyArrivalReason);
        dest.writeString(barcodeKey);
        dest.writeInt(cannotJoinReason.getValue());
        dest.writeInt(vendorId);
        dest.writeString(fdiId);
        dest.writeString(waitingRoomFdiId);
        dest.writeString(hardwareTestFdiId);
        dest.writeInt(earlyStartDuration);
        dest.writeParcelable(primaryOrgInfo, flags);
        dest.writeTypedList(orgInfoList);
        dest.writeString(referenceId);
        // A null mode is written as 0, the Unknown code.
        dest.writeInt(visitMode != null ? visitMode.getValue() : 0);
        dest.writeInt(visitCategory.getValue());
        dest.writeParcelable(location, flags);
        dest.writeInt(avsType.getValue());
        dest.writeParcelable(eVisit, flags);
        dest.writeString(patientNextStepInstructions);
        dest.writeInt(selfArrivalMechanism);
        dest.writeParcelable(justScheduledDetails, flags);
        dest.writeInt(numberOfAvailableAppointments);
        dest.writeString(appointmentName);
        dest.writeString(ticketId);
        dest.writeInt(arrivalStatus.getValue());
        dest.writeStringList(additionalActions);
        dest.writeTypedList(surgicalCases);
        dest.writeInt(procedureCount);
        dest.writeString(primaryProcedureName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof Appointment) {
            Appointment other = (Appointment) obj;
            String objDate = other.getContactSerialNumber();
            String objDateText = other.getDateText();
            // The other side is read through getPrimaryOrgInfo, which may insert into that
            // object's orgInfoList, while this side uses its primaryOrgInfo field.
            String objOrgId = other.getPrimaryOrgInfo() != null ? other.getPrimaryOrgInfo().getOrganizationId() : null;

            // Compare org info Ids, if both are present
            if (primaryOrgInfo != null && primaryOrgInfo.getOrganizationId() != null
                    && !StringUtils.isNullOrWhiteSpace(primaryOrgInfo.getOrganizationId()) && !StringUtils.isNullOrWhiteSpace(objOrgId)
                    && !primaryOrgInfo.getOrganizationId().equals(objOrgId)) {
                // Organization IDs can only decide inequality, and only when both sides have a
                // non-blank ID. Next, contact serial numbers decide when both are present, then
                // date texts when both are present. Otherwise, the two are equal only if both date
                // texts are null. For example, serial numbers "100" on both sides make the
                // appointments equal even when their date texts differ.
                return false;
            }
            if (objDate != null && contactSerialNumber != null) {
                return objDate.equals(contactSerialNumber);
            }
            if (objDateText != null && dateText != null) {
                return objDateText.equals(dateText);
            }

            return objDateText == null && dateText == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // equals compares contact serial numbers when they are known, else the date texts.
        final int prime = 31;
        int result = 1;
        // Hashes a single string: the contact serial number, or the date text when that is null.
        // With neither, the result is 31 * 1 + 0 = 31.
        String key = contactSerialNumber != null ? contactSerialNumber : dateText;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel readers rebuild instances through the Parcel constructor, including the
     * constructor's own readTypedList for component appointments.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel parcel){
            return new Appointment(parcel);
        }

        @Override
        public Appointment[] newArray(int size){
            return new Appointment[size];
        }
    };

    /**
     * Status of an appointment in a scheduled state
     */
    public enum AppointmentConfirmStatus {
        Unconfirmed(0),
        Confirmed(1),
        CannotBeConfirmed(2);

        /**
         * The numeric argument is not stored. Parcels use name(), and getEnum maps the server's
         * text.
         */
        AppointmentConfirmStatus(int value) {
        }

        /**
         * Empty text, "0" and "3" give Unconfirmed, "1" gives Confirmed and "2" gives
         * CannotBeConfirmed; any other text gives null.
         */
        public static AppointmentConfirmStatus getEnum(String value) {
            if (StringHelper.isEmpty((CharSequence) value) || value.equals("0")) {
                return Unconfirmed;
            } else if (value.equals("1")) {
                return Confirmed;
            } else if (value.equals("2")) {
                return CannotBeConfirmed;
            } else if (value.equals("3")) {
                return Unconfirmed;
            }
            return null;
        }
    }

    public enum VisitCategory {
        Unknown(0),
        UpcomingAppointment(1),
        UpcomingSurgery(2),
        PastAppointment(3),
        PastAdmission(4),
        PastED(5),
        PastSurgery(6),
        UpcomingAdmission(7),
        UpcomingLD(8),
        UpcomingED(9);

        private int _value;
        VisitCategory(int Value){ this._value = Value; }
        public int getValue(){ return _value; }

        /**
         * Linear search by code; an unmatched code such as 10 returns Unknown instead of throwing.
         */
        public static VisitCategory valueOf(int value) {
            for (VisitCategory e:values()) {
                if(e._value == value) return e;
            }
            return Unknown;
        }
    }

    public enum ArrivalStatus {
        DEFAULT(0),
        SIGNEDIN(1),
        CHECKEDIN(2);

        private int _value;

        ArrivalStatus(int value){ this._value = value; }
        public int getValue(){ return _value; }

        /**
         * Linear search by code; an unmatched code returns DEFAULT.
         */
        public static ArrivalStatus valueOf(int value){
            for (ArrivalStatus e: values()) {
                if(e.getValue() == value) return e;

            }
            return DEFAULT;
        }
    }

    public enum ECheckInStatus {
        /**
         * Unknown uses -1, and no constant uses 0, so a code of 0 also comes back as Unknown
         * through valueOf.
         */
        Unknown(-1),
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        private int value;

        ECheckInStatus(int value){ this.value = value; }

        public int getValue(){ return value; }

        public static ECheckInStatus valueOf(int value) {
            for (ECheckInStatus e: values()) {
                if(e.getValue() == value) return e;

            }
            return Unknown;
        }
    }

    /**
     * The modality of the appointment
     */
    public enum VisitMode {
        Unknown(0),
        InPerson(1),
        Video(2),
        Telephone(3),
        ClinicToClinicVideo(4),
        EVisit(5),
        PatientNotPresent(6);

        private int _value;
        VisitMode(int Value){ this._value = Value; }
        public int getValue(){ return _value; }

        /**
         * Unlike the other lookups here, an unmatched code returns null rather than a constant;
         * for example, 7 gives null.
         */
        public static VisitMode valueOf(int value) {
            for (VisitMode e:values()) {
                if(e._value == value) return e;
            }
            return null;
        }
    }

    public enum AvsType {
        Unknown(0),
        Native(1),
        MobileOptimized(2),
        SinglePDF(3),
        MultiplePDFs(4);

        private int _value;
        AvsType(int Value){ this._value = Value; }
        public int getValue(){ return _value; }

        /**
         * Linear search by code; an unmatched code returns Unknown.
         */
        public static AvsType valueOf(int value) {
            for (AvsType e:values()) {
                if(e._value == value) return e;
            }
            return Unknown;
        }
    }
}
