/*
 * Gives callers one shared, lazily created tracker, so all of them use the same pending and
 * reported state.
 */
package exposure;

public class ViewVisibilityTracker extends ExposureTrackerImpl {
    public static ViewVisibilityTracker instance = null;

    public static ViewVisibilityTracker getInstance() {
        if(instance == null) {
            instance = new ViewVisibilityTracker();
        }
        return instance;
    }
}
