/*
 * A page of a list from the server: the items, plus a map of the server's other properties; both
 * are final and filled in place by whoever builds the page.
 */
package epic.mychart.android.library.customobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of a list from the portal server, with the server's properties (paging).
 */
public class ResponseList<T> {
    private final List<T> items = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();

    public List<T> getItems() {
        return items;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
