package epic.mychart.android.library.general;

/**
 * What a sign-in tells about the account.
 */
public class AuthenticateResponse {

    /**
     * Features the server names in the session's feature list.
     */
    public enum Available2017Features {
        /** Messages are paged per organisation of the patient's community. */
        H2G_ENABLED
    }

    /**
     * Features of the 2019 server that the session's feature list names.
     */
    public enum Available2019Features {
        /** Visits may be panels of component appointments, each with its own provider and department. */
        PANEL_APPOINTMENTS
    }
}
