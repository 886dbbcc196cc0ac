/*
 * Builds an EVisit from the ReasonForVisit child text found before endTag; no other fields are
 * read.
 */
package epic.mychart.android.library.appointments.Models;

import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an appointment's e-visit element.
 */
public class EVisitParser {

    /**
     * Nothing is caught here, so XML parser errors pass straight to the caller.
     */
    public static EVisit parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        return new EVisit(XmlUtil.parseChildText(parser, "ReasonForVisit", endTag));
    }
}
