/*
 * Holds appointment rules shared by several screens; supportsECheckIn treats every eCheck-in
 * status except Unknown and NotOffered as taking part.
 */
package epic.mychart.android.library.appointments.utils;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Rules about appointments that several screens share.
 */
public class AppointmentUtil {

    /** Whether the visit takes part in eCheck-in: its status is known and eCheck-in is offered. */
    public static boolean supportsECheckIn(Appointment appointment) {
        Appointment.ECheckInStatus status = appointment.getECheckInStatus();
        // Any other value of the enum counts as supported; a null status does too, since it equals
        // neither.
        return status != Appointment.ECheckInStatus.Unknown && status != Appointment.ECheckInStatus.NotOffered;
    }
}
