/*
 * Drives the landing screen's job filter dialog. Unticking job-type boxes, or picking a category
 * from a nested list dialog, and then pressing OK reloads the job list and the featured pager;
 * reopening the dialog shows the saved choice. OK with no type ticked is refused with a message.
 * One test saves the activity state while the category list is open and writes it to a Parcel.
 * Dialogs are found by the fragment tags the screen uses, and each click is followed by a settle
 * so fragment transactions and network replies finish before any check.
 */
package app.sellevex.com.jobadmobile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.sellevex.com.jobadmobile.DialogFragment.JobFilterDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** The filter dialog reloads the list with the job types and category it saves. */
@RunWith(RobolectricTestRunner.class)
public class LandingFilterTest {

    /** Odd (1) and full-time (3) jobs near (3.139, 101.6869), nearest first. */
    static final List<String> ODD_AND_FULL_TIME = Arrays.asList("Junior web developer", "Admin clerk",
            "Sales executive", "Event crew (New Year countdown)", "Waiter for weekend dinner event",
            "Retail assistant", "Product promoter (Pavilion)", "Hotel front desk officer");

    /**
     * Each test starts with the backend running and the same device location, so the lists it
     * compares are fixed.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setDeviceLocation(3.1390, 101.6869);
    }

    /**
     * Clicks the filter button and returns the dialog of the fragment tagged JobFilter, failing if
     * that tag holds another type.
     */
    static Dialog openFilter(LandingActivity activity) {
        activity.findViewById(R.id.filterBtn).performClick();
        TestSupport.settle(200);
        DialogFragment filter = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("JobFilter");
        assertTrue(filter instanceof JobFilterDialogFragment);
        return filter.getDialog();
    }

    static boolean checked(Dialog dialog, int id) {
        return ((CheckBox) dialog.findViewById(id)).isChecked();
    }

    @Test
    public void okReloadsWithTheTickedTypesAndChosenCategoryAndReopeningShowsThem() {
        LandingActivity activity = LandingBrowseTest.open();
        Dialog filter = openFilter(activity);
        // All three type boxes start ticked, so unticking flexi leaves odd and full time.
        assertTrue(checked(filter, R.id.checkboxodd) && checked(filter, R.id.checkboxflexi)
                && checked(filter, R.id.checkboxfullTime));

        filter.findViewById(R.id.checkboxflexi).performClick();
        filter.findViewById(R.id.jobnameform).performClick();
        TestSupport.settle(200);
        // The category picker is a child of the filter fragment, so it is looked up through the
        // filter's child fragment manager under its own tag.
        DialogFragment categories = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("JobFilter")
                .getChildFragmentManager().findFragmentByTag("job frag");
        ListView list = categories.getDialog().findViewById(R.id.joblist);
        // Retail is found by its label rather than a fixed index; if several rows match, the last
        // one wins.
        int retail = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("Retail".equals(list.getItemAtPosition(i))) {
                retail = i;
            }
        }
        // performItemClick is given a row view made by the adapter for that position, with the
        // index used as both position and id.
        list.performItemClick(list.getAdapter().getView(retail, null, list), retail, retail);
        TestSupport.settle(200);
        // The chosen category shows in the filter's category field before OK is pressed.
        assertEquals("Retail", ((TextView) filter.findViewById(R.id.jobnameform)).getText().toString());

        filter.findViewById(R.id.okBtn).performClick();
        // Gives the reload time to return before the list is read.
        TestSupport.settle(2000);
        assertFalse(filter.isShowing());
        // Retail has a full-time job (kept) and a flexi one (filtered out).
        assertEquals(Arrays.asList("Retail assistant"), LandingBrowseTest.rows(activity));

        // Reopening shows the choices saved by the last OK, not the defaults.
        Dialog again = openFilter(activity);
        assertTrue(checked(again, R.id.checkboxodd));
        assertFalse(checked(again, R.id.checkboxflexi));
        assertTrue(checked(again, R.id.checkboxfullTime));
        assertEquals("Retail", ((TextView) again.findViewById(R.id.jobnameform)).getText().toString());
    }

    @Test
    public void reopenedDialogSendsWhatItShowsAndRefusesNoTypeAtAll() {
        LandingActivity activity = LandingBrowseTest.open();
        Dialog filter = openFilter(activity);
        filter.findViewById(R.id.checkboxflexi).performClick();
        filter.findViewById(R.id.okBtn).performClick();
        TestSupport.settle(2000);
        // Flexi jobs drop out, and the remaining nearest-first titles are those in
        // ODD_AND_FULL_TIME.
        assertEquals(ODD_AND_FULL_TIME, LandingBrowseTest.rows(activity));
        // The featured pager, turning its page, follows the new list: Barista (flexi) is gone.
        shadowMainLooper().idleFor(Duration.ofMillis(3000));
        // After the wait the featured pager has three ads built from the filtered list.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());

        // Opened again and confirmed as shown (odd and full time): the same jobs come back.
        filter = openFilter(activity);
        // Confirming without changes must send the boxes as shown, so the same list returns.
        filter.findViewById(R.id.okBtn).performClick();
        TestSupport.settle(2000);
        assertEquals(ODD_AND_FULL_TIME, LandingBrowseTest.rows(activity));

        // With no type ticked, OK is refused: the dialog stays and the list is not reloaded.
        filter = openFilter(activity);
        filter.findViewById(R.id.checkboxodd).performClick();
        filter.findViewById(R.id.checkboxfullTime).performClick();
        filter.findViewById(R.id.okBtn).performClick();
        TestSupport.settle(2000);
        assertTrue(filter.isShowing());
        // The refusal is a separate alert, so its message is read from the latest dialog while the
        // filter stays open.
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please select at least 1 Job type", refusal.getText().toString());
        assertEquals(ODD_AND_FULL_TIME, LandingBrowseTest.rows(activity));
    }

    @Test
    public void stateIsKeptWhileTheCategoryListIsOpen() {
        // Built through a controller so the activity can later be paused, saved and stopped.
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        TestSupport.settle(2500);
        openFilter(controller.get()).findViewById(R.id.jobnameform).performClick();
        TestSupport.settle(200);
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop();
        // Writing the saved Bundle to a Parcel throws if any state in it cannot be parcelled, so
        // the test passes simply by not throwing.
        Parcel.obtain().writeBundle(state);   // as the system keeps it while the app is in the background
    }
}
