/*
 * Reads XML replies with a pull parser by walking events until a named end tag. isWithinElement is
 * the loop guard for parseList, parseChildText and parseStringList, and it also stops at the end
 * of the document, so a missing end tag ends the loop instead of reading past the input. Names are
 * compared after any prefix is dropped, ignoring case. parseList hands the parser to each item's
 * own parse, so where that call leaves the parser decides what the outer loop sees next.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reading the portal's XML replies with a pull parser. Element names are compared ignoring case.
 */
public class XmlUtil {

    /** The items of a list element. */
    public static class ParsedList<T> {
        /**
         * Filled directly by parseList; getList returns this live list.
         */
        private final List<T> list = new ArrayList<>();

        public List<T> getList() {
            return list;
        }
    }

    /**
     * Whether the event is still inside the element that ends with endTag: false at that end tag
     * or at the end of the document.
     */
    public static boolean isWithinElement(XmlPullParser parser, int event, String endTag) {
        // With endTag "Features", an end tag named "ns:features" gives false, while end tags of
        // nested elements with other names give true.
        return event != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && getElementName(parser).equalsIgnoreCase(endTag));
    }

    /** The element's local name, without a namespace prefix. */
    public static String getElementName(XmlPullParser parser) {
        String name = parser.getName();
        // Without a colon indexOf gives -1, so substring(0) keeps the whole name; "a:Copay" gives
        // "Copay". Events without a name, such as text, give an empty string.
        return name == null ? "" : name.substring(name.indexOf(':') + 1);
    }

    public static String getNamespaceUri(CustomAsyncTask.Namespace namespace) {
        // Builds a URN from the constant's name, so renaming the constant changes the namespace.
        return "urn:mychart:" + namespace.name();
    }

    /** Whether the start tag the parser stands on closes itself, as in {@code <Copay/>}. */
    public static boolean isEmptyElement(XmlPullParser parser) {
        try {
            // isEmptyElementTag throws when the parser is not on a start tag, and that case counts
            // as not empty.
            return parser.isEmptyElementTag();
        } catch (XmlPullParserException e) {
            return false;
        }
    }

    /**
     * The items named itemTag inside the element that ends with endTag, each made with its
     * no-argument constructor and read by its own parse.
     */
    public static <T extends IParcelable> ParsedList<T> parseList(XmlPullParser parser, String itemTag, String endTag,
            Class<T> itemClass) throws XmlPullParserException, IOException {
        ParsedList<T> result = new ParsedList<>();
        // Reading starts at the event after the current one, so the parser is expected to stand on
        // the list's start tag.
        int event = parser.next();
        while (isWithinElement(parser, event, endTag)) {
            // Items of the right name are read at any depth; other elements are skipped event by
            // event.
            if (event == XmlPullParser.START_TAG && getElementName(parser).equalsIgnoreCase(itemTag)) {
                T item;
                try {
                    // Reflection needs a public no-argument constructor; without one the failure
                    // surfaces as a parse error.
                    item = itemClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new XmlPullParserException(itemClass.getName() + " has no public no-argument constructor");
                }
                // The item's parse consumes its element, and the loop then moves on from wherever
                // it left the parser.
                item.parse(parser, itemTag);
                result.list.add(item);
            }
            event = parser.next();
        }
        return result;
    }

    /**
     * The text of the child named childName (the last one, when several) inside the element that
     * ends with endTag, or null; the parser is left at that end tag.
     */
    public static String parseChildText(XmlPullParser parser, String childName, String endTag)
            throws XmlPullParserException, IOException {
        String text = null;
        // Walks all the way to endTag, keeping the text of the last matching child, so the parser
        // always ends on endTag or at the end of the document.
        for (int event = parser.next(); isWithinElement(parser, event, endTag); event = parser.next()) {
            if (event == XmlPullParser.START_TAG && getElementName(parser).equalsIgnoreCase(childName)) {
                // nextText leaves the parser on the child's end tag, so the next call to next
                // continues after the child.
                text = parser.nextText();
            }
        }
        return text;
    }

    /** Adds the text of each child of the element that ends with endTag. */
    public static void parseStringList(XmlPullParser parser, int event, List<String> list, String endTag)
            throws XmlPullParserException, IOException {
        // Reading starts at the event after the list's start tag; each child start tag's text is
        // added in order, so <A>x</A><B>y</B> adds "x" and then "y".
        event = parser.next();
        while (isWithinElement(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                // nextText leaves the parser on this child's end tag before the loop moves on.
                list.add(parser.nextText());
            }
            event = parser.next();
        }
    }
}
