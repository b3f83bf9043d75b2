/*
 * Base for the search dropdown adapters; a subclass supplies a blocking find and a rowText label.
 * performFiltering calls find on the Filter's background thread. publishResults then replaces the
 * adapter's contents on the main thread. getView and convertResultToString both use rowText, so
 * the label shown in a row matches the text placed in the field after a pick.
 */
package comm.rame.weatherrain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the text typed into SearchActivity's field: find runs on the filter's worker
 * thread, and each row shows rowText.
 */
abstract class SuggestionAdapter<T> extends ArrayAdapter<T> implements Filterable {

    SuggestionAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line, android.R.id.text1);
    }

    /** Blocking lookup; no suggestions on failure. */
    abstract List<T> find(String text);

    abstract CharSequence rowText(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(rowText(getItem(position)));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint, as when the field is cleared, gives an empty list without
                // calling find.
                List<T> found = constraint == null ? new ArrayList<T>() : find(constraint.toString());
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing before adding makes each result set replace the previous one rather
                // than add to it.
                clear();
                addAll((List<T>) results.values);
            }

            @Override
            @SuppressWarnings("unchecked")
            public CharSequence convertResultToString(Object resultValue) {
                return rowText((T) resultValue);
            }
        };
    }
}
