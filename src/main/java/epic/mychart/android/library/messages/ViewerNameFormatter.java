/*
 * Builds the labels for a viewer picker, one label per viewer in list order.
 */
package epic.mychart.android.library.messages;

import java.util.List;

/**
 * The names shown for message viewers: "Name (Relationship)", or the name alone.
 */
public class ViewerNameFormatter {

    public static CharSequence[] getDisplayNames(List<MessageViewer> viewers) {
        CharSequence[] names = new CharSequence[viewers.size()];
        for (int i = 0; i < names.length; i++) {
            MessageViewer viewer = viewers.get(i);
            // A null or empty relationship gives the bare name. For example, name Alex with
            // relationship Parent gives "Alex (Parent)".
            names[i] = viewer.getRelationship() == null || viewer.getRelationship().isEmpty() ? viewer.getName()
                    : viewer.getName() + " (" + viewer.getRelationship() + ")";
        }
        return names;
    }
}
