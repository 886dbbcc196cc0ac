/*
 * Names the portal's XML services; XmlUtil.getNamespaceUri turns each constant into its namespace
 * URI.
 */
package epic.mychart.android.library.utilities;

/**
 * The portal's XML web calls; the models read the namespaces of its replies.
 */
public class CustomAsyncTask {

    /** The XML services of the portal, each with its own namespace. */
    public enum Namespace {
        MyChart_2014_Service
    }
}
