package app.sellevex.com.jobadmobile;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.Model.User;

/**
 * Settings screen: the job-alert and chat-alert switches on top of the favourite-location list of
 * FavouriteLocationActivity (list and its first load, at most 3, place picker, geocode fallback,
 * swipe delete), which this screen inherits. ApiCall delivers the favourite list (loadFavList) and
 * the geocoded address (getPlaceAddress) to the parent's methods.
 */
public class SettingsActivity extends FavouriteLocationActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat jobAlertSwitch;
    private SwitchCompat chatAlertSwitch;
    /**
     * Null for a guest, who gets the alert switches but no favourite locations.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets the layout, the toolbar, the list, the add button, pull-to-refresh and
        // the swipe delete.
        super.onCreate(savedInstanceState);

        if (MainApplication.getInstance().getSignedInUser() != null) {
            User user = MainApplication.getInstance().getSignedInUser();
            this.userId = user.getUserId();
        }

        initSettingsView();
    }

    private void initSettingsView() {
        jobAlertSwitch = (SwitchCompat) findViewById(R.id.jobAlertSwitch);
        chatAlertSwitch = (SwitchCompat) findViewById(R.id.chatAlertSwitch);

        // The stored values are shown before the listener is set, so showing them does not count
        // as a change.
        jobAlertSwitch.setChecked(MainApplication.getInstance().getJobAlert());
        chatAlertSwitch.setChecked(MainApplication.getInstance().getChatAlert());
        jobAlertSwitch.setOnCheckedChangeListener(this);
        chatAlertSwitch.setOnCheckedChangeListener(this);

        // Favourite locations belong to a user. A guest sees a sign-in hint instead of the list.
        if (userId == null) {
            findViewById(R.id.addLocationButton).setVisibility(View.GONE);
            findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
            TextView signInHint = (TextView) findViewById(R.id.favLocationSignInText);
            signInHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.jobAlertSwitch:
                MainApplication.getInstance().setJobAlert(isChecked);
                break;
            case R.id.chatAlertSwitch:
                MainApplication.getInstance().setChatAlert(isChecked);
                break;
            default:
                break;
        }
    }
}
