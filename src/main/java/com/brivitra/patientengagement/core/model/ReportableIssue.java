package com.brivitra.patientengagement.core.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.NetworkUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

/**
 * Root class for creating and sending MyChart Mobile Issue Reports.
 */
@SuppressWarnings({"unused", "WeakerAccess", "rawtypes", "unchecked"})
public class ReportableIssue implements Parcelable {
    //region Variables:
    //region Private
    private Date _timeStamp = new Date();
    // String fields default to "" rather than null, so an unset field is sent as an empty string.
    // The setters and the Parcel constructor can still store null.
    private String _orgID = "";
    private String _orgName = "";
    private String _url = "";
    private String _method = "";
    private String _responseString = "";
    // -1 means no HTTP status was captured. clear() resets it to this value.
    private int _statusCode = -1;
    private String _statusString = "";
    private Throwable _e = null;
    private Object _result;
    private String _connectivity = "";
    private String _dataType = "";
    private String _deviceModel = Build.MODEL;
    // Whitespace in the OS release is replaced with underscores. For example, "8.1 Go" becomes
    // "8.1_Go".
    private String _osVersion = Build.VERSION.RELEASE.replaceAll("\\s", "_");
    // The app version is fixed here. It has no setter and changes only through the Parcel
    // constructor.
    private String _appVersion = "9.9.1";
    private boolean _hasRefreshableOrganizationLink = false;
    private static final int KILOBYTES_IN_BYTES = 1024;
    //endregion
    //endregion

    //region Parcel
    protected ReportableIssue(Parcel in) {
        // Reads must follow the exact order and types of writeToParcel. Method, response string,
        // exception, result, connectivity and the organization-link flag are not parcelled, so
        // after a round trip they hold their field defaults.
        _timeStamp = new Date(in.readLong());
        _orgID = in.readString();
        _orgName = in.readString();
        _url = in.readString();
        _statusCode = in.readInt();
        _statusString = in.readString();
        _dataType = in.readString();
        _deviceModel = in.readString();
        _osVersion = in.readString();
        _appVersion = in.readString();
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable's marshaled representation.
     * @return A bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeLong(_timeStamp.getTime());
        dest.writeString(_orgID);
        dest.writeString(_orgName);
        dest.writeString(_url);
        dest.writeInt(_statusCode);
        dest.writeString(_statusString);
        dest.writeString(_dataType);
        dest.writeString(_deviceModel);
        dest.writeString(_osVersion);
        dest.writeString(_appVersion);
    }

    /**
     * Creates a Parcelable.Creator for parcelable
     */
    public static final Parcelable.Creator<ReportableIssue> CREATOR = new Parcelable.Creator<ReportableIssue>() {
        @Override
        public ReportableIssue createFromParcel(Parcel in) {
            return new ReportableIssue(in);
        }

        @Override
        public ReportableIssue[] newArray(int size) {
            return new ReportableIssue[size];
        }
    };
    //endregion

    //region Properties
    //region Public

    /**
     * The Time Stamp when the error generated.
     * @return Returns a date object for the Time Stamp when the error generated.
     */
    public Date getTimeStamp() {
        return _timeStamp;
    }

    /**
     * The Organization ID
     * @return Returns the Organization ID.
     */
    public String getOrgID() {
        return _orgID;
    }
    /**
     * The Organization ID
     * @param value Pass in an Organization ID.
     */
    public void setOrgID(String value) {
        _orgID = value;
    }

    /**
     * The Organization Name
     * @return Returns the name of the Organization.
     */
    public String getOrgName() {
        return _orgName;
    }
    /**
     * The Organization Name
     * @param value Pass in the name of the Organization
     */
    public void setOrgName(String value) {
        _orgName = value;
    }


    /**
     * The compiled and translated Exception
     * @return Returns a compiled and translated Exception with a stack trace
     */
    public Throwable getException() {
        return _e;
    }
    /**
     * The compiled and translated Exception
     * @param value Pass in a compiled and translated Exception with a stack trace
     */
    public void setException(Throwable value) {
        _e = value;
    }

    /**
     * The method where the error took place.
     * @return Returns the method where the error took place.
     */
    public String getMethod() {
        return _method;
    }
    /**
     * The method where the error took place.
     * @param value Pass in a String which represents the method where the error took place.
     */
    public void setMethod(String value) {
        _method = value;
    }

    /**
     * The status message returned along with the status code.
     * @return A string that represents the status message
     */
    public String getStatusString() {
        return _statusString;
    }
    /**
     * The status message returned along with the status code.
     * @param value Pass in a string that represents the status message.
     */
    public void setStatusString(String value) {
        _statusString = value;
    }

    /**
     * The returned status code of the HTTP Request.
     * @return The integer status code
     */
    public int getStatusCode() {
        return _statusCode;
    }
    /**
     * The returned status code of the HTTP Request.
     * @param value The integer status code
     */
    public void setStatusCode(int value) {
        _statusCode = value;
    }

    /**
     * The URL of the HTTP request.
     * @return Returns the String URL of the HTTP request.
     */
    public String getUrl() {
        return _url;
    }
    /**
     * The URL of the HTTP request.
     * @param value Passes in a String URL of the HTTP request.
     */
    public void setUrl(String value) {
        _url = value;
    }

    /**
     * The returned result of the HTTP Request.
     * @return Returns an Object containing the returned result of the HTTP Request.
     */
    public Object getResult() {
        return _result;
    }
    /**
     * The result of the HTTP Request.
     * @param value An Object containing the returned result of the HTTP Request.
     */
    public void setResult(Object value) {
        _result = value;
    }

    /**
     * The connectivity status of the device.
     * @return Returns the connectivity status of the device as a string.
     */
    public String getConnectivity() {
        return _connectivity;
    }
    /**
     * The connectivity status of the device.
     * @param value The connectivity status of the device as a string.
     */
    public void setConnectivity(String value) {
        _connectivity = value;
    }

    /**
     * The Connection Data Type of the device.
     * @return Returns a string representation of the Connection Data Type of the device. Value may be NULL, VPN, MOBILE, WIFI
     */
    public String getDataType() {
        return _dataType;
    }
    /**
     * The Connection Data Type of the device.
     * @param value Pass in a string representation of the Connection Data Type of the device. Value may be NULL, VPN, MOBILE, WIFI
     */
    public void setDataType(String value) {
        _dataType = value;
    }

    /**
     * The string version of the user's OS
     * @return The string version of the user's OS
     */
    public String getOSVersion() {
        return _osVersion;
    }

    /**
     * The string version of the device's model
     * @return The string version of the device's model
     */
    public String getDeviceModel() {
        return _deviceModel;
    }

    /**
     * The reported app version
     * @return The reported app version
     */
    public String getAppVersion() {
        return _appVersion;
    }

    /**
     * Whether this report has a refreshable organization link.
     * @return Returns true if this report has a refreshable organization link.
     */
    public boolean hasRefreshableOrganizationLink() {
        return _hasRefreshableOrganizationLink;
    }
    //endregion

    /**
     * The Report Service Endpoint
     */
    public final static String EPIC_REPORT_SERVICE = "https://issue-reports.example/web/Report";
    // The field initializers run here, so the time stamp is the construction time.
    public ReportableIssue() {
    }

    /**
     * Captures the response, status and data type of a web service call.
     * @param entry A Phonebook Entry which will be used to determine the org name and org id.
     * @param httpUrlConnection A valid HttpUrlConnection that was used in performing the web service call.
     * @param context A valid context for generating the data type.
     */
    public ReportableIssue(IAuthenticationComponentAPI.IPhonebookEntry entry, HttpURLConnection httpUrlConnection, Context context) {
        this();
        // entry is dereferenced without a check, so a null entry throws a NullPointerException.
        _orgID = entry.getOrgId();
        _orgName = entry.getMyChartBrandName();

        // The body is read before the status. For error statuses, HttpURLConnection.getInputStream
        // throws an IOException, which is recorded as the exception and leaves the body empty. If
        // the status read then fails, its exception replaces the first one.
        collectResponse(httpUrlConnection);
        setStatusFromResponse(httpUrlConnection);

        // A null context leaves _dataType unchanged.
        setDataType(context);
    }

    /**
     * Clears all of the fields except for app info, time stamp, method, and organization information.
     */
    public void clear() {
        // The time stamp, method, organization ID and name, device model, OS version and app
        // version are kept.
        _url = "";
        _responseString = "";
        _statusCode = -1;
        _statusString = "";
        _e = null;
        _result = null;
        _connectivity = "";
        _dataType = "";
    }

    private void collectResponse(HttpURLConnection connection) {
        InputStream inputStream = null;
        BufferedInputStream bufferedInput = null;
        InputStreamReader reader = null;

        // With no connection, _url and the response fields keep their current values.
        if (connection == null) {
            return;
        }

        try {
            _url = String.valueOf(connection.getURL());

            inputStream = connection.getInputStream();
            bufferedInput = new BufferedInputStream(inputStream);

            //We need to support non-UTF-8 character encodings, so first we check for the byte-order-mark.
            StringBuilder responseBuilder = new StringBuilder();
            char[] charBuffer = new char[8192];  //Classic buffer size for file reading.
            int c1;
            int c2;
            // Marks the stream so the first two bytes can be inspected and then rewound. The
            // UTF-16 decoder therefore still sees the byte-order mark and uses it to choose the
            // byte order.
            bufferedInput.mark(2);
            c1 = bufferedInput.read();
            // An empty body gives -1 here, so no reader is created and the response becomes "".
            if (c1 >= 0) {
                // A one-byte body gives -1 for c2. That matches neither byte-order mark, so UTF-8
                // is used.
                c2 = bufferedInput.read();
                bufferedInput.reset();
                if (((c1 == 0xFE) && (c2 == 0xFF)) || ((c1 == 0xFF) && (c2 == 0xFE))) {
                    //The byte order mark gives us UTF-16
                    reader = new InputStreamReader(bufferedInput, StandardCharsets.UTF_16);
                } else {
                    //Otherwise we default to UTF-8.
                    reader = new InputStreamReader(bufferedInput, StandardCharsets.UTF_8);
                }
            }
            int bytesRead;
            if (reader != null) {
                while ((bytesRead = reader.read(charBuffer)) > -1) {
                    responseBuilder.append(charBuffer, 0, bytesRead);
                }
            }
            // Both fields receive the same string. If an IOException occurs, this line is skipped
            // and they keep their earlier values.
            _result = _responseString = responseBuilder.toString();

        } catch (IOException ioException) {
            setException(ioException);
        } finally {
            // The wrappers are closed from the outermost in. Closing an already closed stream has
            // no effect under the Closeable contract, so the repeated closes are harmless.
            closeCloseable(reader);
            closeCloseable(bufferedInput);
            closeCloseable(inputStream);
        }
    }

    private void setStatusFromResponse(HttpURLConnection response)
    {
        // Any exception is recorded, and the status code and message stay as they were.
        try {
            if (response != null)
            {
                _statusCode = response.getResponseCode();
                _statusString = response.getResponseMessage();
            }
        } catch (Exception ex) {
            setException(ex);
        }

    }

    // Returns false if close threw an IOException. No caller here uses the result.
    private static boolean closeCloseable(Closeable closeable)
    {
        boolean result = true;
        try {
            if (closeable != null) {
                closeable.close();
            }
        }
        catch (IOException e)
        {
            result = false;
        }
        return result;
    }

    /**
     *Determines if the Issue Report is in fact an Exception or a standard Report.
     * @return Returns true if the report contains an Exception and false if it doesn't.
     */
    public boolean isException() {
        return _e != null;
    }

    public void setDataType(Context applicationContext) {
        if (applicationContext == null)
        {
            return;
        }
        // Maps NetworkUtil codes 3, 2 and 1 to VPN, WIFI and MOBILE. Any other code is stored as
        // the literal string "NULL", not as null.
        switch (NetworkUtil.getNetworkInfo(applicationContext))
        {
            case 3:
                this.setDataType("VPN");
                break;
            case 2:
                this.setDataType("WIFI");
                break;
            case 1:
                this.setDataType("MOBILE");
                break;
            default:
                this.setDataType("NULL");
                break;
        }
    }

    //region Server Communications
    WebService<ReportableIssue> sendReport(String url) {
        WebService service = new WebService<>(true);
        service.setUrl(url);
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        service.setRequestProcessor(new JsonRequestProcessor());
        service.setResponseProcessor(new MyChartJsonResponseProcessor<>(Object.class));

        return service;
    }

    /**
     * Prepares and Sends the Issue Report to the server.
     */
    public void prepareAndSend() {
        // Each field goes out as a named parameter. Unset fields are sent with their defaults,
        // such as "" or -1.
        WebService<ReportableIssue> service = sendReport(EPIC_REPORT_SERVICE);
        service.addParameter("OrgID", this.getOrgID());
        service.addParameter("URL", this.getUrl());
        service.addParameter("TimeStamp", this.getTimeStamp());
        service.addParameter("HttpStatusCode", this.getStatusCode());
        service.addParameter("HttpStatus", this.getStatusString());
        service.addParameter("Method", this.getMethod());
        service.addParameter("OSVersion", this.getOSVersion());
        service.addParameter("DeviceModel", this.getDeviceModel());
        service.addParameter("AppVersion", this.getAppVersion());
        service.addParameter("ConnectionStatus", this.getConnectivity());
        service.addParameter("ConnectionType", this.getDataType());
        // The exception parameters are added only when an exception was recorded.
        if (getException() != null) {
            ArrayList<String> stackTraceList = new ArrayList<>();
            StackTraceElement[] stackTrace = getException().getStackTrace();
            // An empty stack trace leaves out the StackTrace parameter entirely, rather than
            // sending an empty list.
            if(stackTrace.length > 0)
            {
                for (StackTraceElement stackTraceElement : stackTrace) {
                    stackTraceList.add(stackTraceElement.toString());
                }
                service.addParameter("StackTrace", stackTraceList);
            }
            service.addParameter("ToString", this.getException().toString());
            // A blank or whitespace-only message is sent as null.
            service.addParameter("Message", StringUtils.isNullOrWhiteSpace(getException().getMessage()) ? null : getException().getMessage());
        }
        service.run();
    }
    //endregion
}
