/*
 * Text whose string is produced on demand from a Context: a string resource looked up by id, a
 * fixed string, or a provider called each time getText runs.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;

/**
 * A text to show that may need a Context to be written out.
 */
public abstract class DisplayText {

    /**
     * ResourceText needs the Context to resolve its id; PlainText ignores it, and ComputedText
     * passes it on to its provider.
     */
    public abstract String getText(Context context);

    /** A string resource. */
    public static class ResourceText extends DisplayText {
        private final int resourceId;

        public ResourceText(int resourceId) {
            this.resourceId = resourceId;
        }

        @Override
        public String getText(Context context) {
            return context.getString(resourceId);
        }
    }

    /** A text as it is. */
    public static class PlainText extends DisplayText {
        private final String text;

        public PlainText(String text) {
            this.text = text;
        }

        @Override
        public String getText(Context context) {
            return text;
        }
    }

    /** A text built when it is shown. */
    public static class ComputedText extends DisplayText {

        public interface TextProvider {
            String getText(Context context);
        }

        private final TextProvider provider;

        public ComputedText(TextProvider provider) {
            this.provider = provider;
        }

        @Override
        public String getText(Context context) {
            // Not cached: the provider runs on every call, so the text can differ between calls.
            return provider.getText(context);
        }
    }
}
