/*
 * On every change to the search field, the whole text is stored as the activity's searchQuery and
 * channels are reloaded; the before and after callbacks do nothing.
 */
package app.ui.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.mellelia.aurastream.ui.MainActivity;

/**
 * SearchTextWatcher — pengawas perubahan teks untuk kolom pencarian.
 */
public final class SearchTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null sequence becomes an empty query, so searchQuery is never null after a change.
        String query = (s != null) ? s.toString() : null;
        if (query == null) {
            query = "";
        }
        activity.searchQuery = query;
        activity.loadCategoryChannels(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
