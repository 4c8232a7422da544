/*
 * Runs one of several UI actions on a MainActivity, chosen by the action code given at
 * construction, so one Runnable class can be posted for different jobs. Codes 0 and 4 focus a
 * button, 1 hides controls unless loading, 2 hides the brightness and volume indicators, 3 tunes to the channel
 * number typed so far, and 5 opens the keyboard on the search box. Any other code does the same as
 * 4. It reads and writes the activity's fields directly.
 */
package app.ui.callbacks;

import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellelia.aurastream.data.model.Channel;
import com.mellelia.aurastream.data.repository.CategoryItem;
import com.mellelia.aurastream.ui.MainActivity;

import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

import java.util.ArrayList;
import java.util.Locale;

public final class DelayedRunnable implements Runnable {
    /**
     * Codes outside 0..5 fall through to the default branch.
     */
    public final int action;
    public final MainActivity activity;

    public DelayedRunnable(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                FrameLayout frameLayout = activity.binding.btnPlayPauseContainer;
                MainActivity.forceFocus(frameLayout);
                return;
            }
            case 1: {
                // The flag is checked when the task runs, not when it is posted.
                if (!activity.isLoading) {
                    activity.hideControls();
                }
                return;
            }
            case 2: {
                // Visibility 8 is View.GONE, so both indicators also give up their layout space.
                activity.binding.brightnessIndicator.setVisibility(8);
                activity.binding.volumeIndicator.setVisibility(8);
                return;
            }
            case 3: {
                // Tune to the channel whose number was typed in
                activity.binding.tvDigitZapping.setVisibility(8);
                StringBuilder sb = activity.digitBuffer;
                String digits = sb.toString();
                Integer number = StringsKt.toIntOrNull(digits);
                // The buffer is cleared whether or not the digits parse, so an empty or
                // non-numeric entry is dropped and the next key press starts fresh.
                sb.setLength(0);
                if (number != null) {
                    Channel channel = null;
                    // A linear scan; when two channels share a number, the first in the list wins.
                    for (Channel candidate : activity.channels) {
                        if (candidate.getChannelNumber() == number.intValue()) {
                            channel = candidate;
                            break;
                        }
                    }
                    if (channel != null) {
                        activity.randomStart = false;
                        boolean allSelected = StringsKt.equals(activity.selectedCategory, "Semua", true);
                        boolean favoriteShown = StringsKt.equals(activity.selectedCategory, "Favorit", true) && channel.isFavorite();
                        // Switch to the channel's category when it is not in the current list
                        if (!allSelected && !favoriteShown && !StringsKt.isBlank(channel.getGroup()) && !StringsKt.equals(channel.getGroup(), activity.selectedCategory, true)) {
                            CategoryItem categoryItem = null;
                            for (CategoryItem candidate : activity.categoryItems) {
                                if (StringsKt.equals(candidate.getId(), channel.getGroup(), true)) {
                                    categoryItem = candidate;
                                    break;
                                }
                            }
                            if (categoryItem == null) {
                                String group = channel.getGroup();
                                // Locale.ROOT keeps the upper-cased title the same whatever the
                                // device locale is.
                                String title = channel.getGroup().toUpperCase(Locale.ROOT);
                                categoryItem = new CategoryItem(group, title, 0);
                            }
                            // Any running channels job is cancelled before the list is rebuilt
                            // below.
                            Job job = activity.channelsJob;
                            if (job != null) {
                                job.cancel(null);
                            }
                            CharSequence text = activity.binding.searchInput.getText();
                            if (text != null && text.length() != 0) {
                                activity.binding.searchInput.setText("");
                                Job runningJob = activity.channelsJob;
                                if (runningJob != null) {
                                    runningJob.cancel(null);
                                }
                            }
                            activity.searchQuery = "";
                            activity.selectedCategory = categoryItem.getId();
                            activity.binding.tvCategoryTitle.setText(categoryItem.getTitle());
                            if (activity.isTvDevice) {
                                activity.tvCategoryAdapter.selectCategory(categoryItem.getId());
                            }
                            // Keeps every channel whose group matches the category id, in the
                            // order of activity.channels.
                            ArrayList<Channel> matching = new ArrayList<>();
                            for (Channel candidate : activity.channels) {
                                if (StringsKt.equals(candidate.getGroup(), categoryItem.getId(), true)) {
                                    matching.add(candidate);
                                }
                            }
                            activity.filteredChannels = matching;
                            activity.channelAdapter.submitChannels(channel.getId(), matching);
                            activity.drawerAdapter.submitChannels(channel.getId(), matching);
                            String drawerTitle;
                            if (activity.isTvDevice) {
                                drawerTitle = "CHANNEL";
                            } else {
                                String categoryName = activity.selectedCategory.toUpperCase(Locale.ROOT);
                                // For example, category "news" with 12 matches gives "NEWS (12)".
                                drawerTitle = categoryName + " (" + matching.size() + ")";
                            }
                            activity.binding.tvDrawerTitle.setText(drawerTitle);
                            // tvEmptyState becomes visible (0) only when the category has no channels,
                            // and is hidden (8) otherwise.
                            activity.binding.tvEmptyState.setVisibility(matching.isEmpty() ? 0 : 8);
                        }
                        // Playback starts for any channel that was found, whether or not the
                        // category changed.
                        activity.playChannel(channel, 0L);
                    }
                }
                return;
            }
            case 4: {
                TextView textView = activity.binding.btnRetryStream;
                MainActivity.forceFocus(textView);
                return;
            }
            case 5: {
                activity.binding.searchInput.requestFocus();
                Object systemService = activity.getSystemService("input_method");
                // If the service is not an InputMethodManager, the result is null and the keyboard
                // step is skipped.
                InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(activity.binding.searchInput, 1);
                }
                return;
            }
            default: {
                TextView textView = activity.binding.btnRetryStream;
                MainActivity.forceFocus(textView);
                return;
            }
        }
    }
}
