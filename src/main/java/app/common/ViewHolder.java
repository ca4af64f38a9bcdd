/*
 * Caches child lookups per adapter row: get keeps a SparseArray of views on the row's tag and
 * calls findViewById only on the first request for each id.
 */
package app.common;

import android.util.SparseArray;
import android.view.View;

/**
 * Adapter rows keep the child views found so far in a SparseArray on their tag, so a recycled row
 * finds each child only once.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View row, int id) {
        // The row's tag must be unused or already this SparseArray; any other tag fails the cast.
        SparseArray<View> views = (SparseArray<View>) row.getTag();
        if (views == null) {
            views = new SparseArray<>();
            row.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            // A child that isn't found is stored as null, so it is looked up again on the next
            // call.
            child = row.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
