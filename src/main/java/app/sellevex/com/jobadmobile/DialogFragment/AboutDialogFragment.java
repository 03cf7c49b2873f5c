/*
 * Shows a dialog with a WebView that loads the page address given to newInstance. A progress bar
 * is hidden once the page finishes loading, and an OK button closes the dialog. The address
 * travels through the fragment arguments: newInstance stores it, onCreate reads it back into
 * linkUrl, and onCreateDialog, which runs after onCreate, loads it.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import app.sellevex.com.jobadmobile.R;

public class AboutDialogFragment extends DialogFragment
{
    private Button okBtn;

    private View rootView;

    private String linkUrl = null;
    private WebView webLicenseAgreement;
    private ProgressBar loadingBar;

    /**
     * Argument key for the page address. onCreate reads the argument with the literal "link"
     * instead of this constant, so the two texts must stay equal.
     */
    private static String LINK = "link";

    public static AboutDialogFragment newInstance(String link)
    {
        AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
        Bundle args = new Bundle();

        args.putString(LINK, link);

        aboutDialogFragment.setArguments(args);
        return aboutDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            linkUrl = getArguments().getString("link");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because AlertDialog.Builder.setView attaches the view to the
        // dialog afterwards.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.about_jobadmobile_layout, null);

        loadingBar = rootView.findViewById(R.id.webLoading);
        webLicenseAgreement = rootView.findViewById(R.id.webLicenseAgreement);

        // JavaScript, a wide viewport and overview mode together let the page lay itself out and
        // then zoom out to fit the dialog width.
        webLicenseAgreement.getSettings().setJavaScriptEnabled(true);
        webLicenseAgreement.getSettings().setPluginState(WebSettings.PluginState.ON);
        webLicenseAgreement.getSettings().setLoadWithOverviewMode(true);
        webLicenseAgreement.getSettings().setUseWideViewPort(true);
        webLicenseAgreement.getSettings().setAllowFileAccess(true);

        // setMixedContentMode exists only from API 21 (Lollipop), so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webLicenseAgreement.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webLicenseAgreement.setVerticalScrollBarEnabled(true);
        webLicenseAgreement.setHorizontalScrollBarEnabled(false);

        webLicenseAgreement.setWebViewClient(new WebViewClient()
        {
            // This only ever hides the bar and nothing here shows it again, so later navigation
            // inside the WebView happens without the indicator.
            public void onPageFinished(WebView view, String url)
            {
                if (loadingBar != null)
                {
                    if (loadingBar.getVisibility() == View.VISIBLE)
                    {
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        webLicenseAgreement.setWebChromeClient(new WebChromeClient());
        // linkUrl stays null when no arguments were set, and it is passed to loadUrl as it is.
        webLicenseAgreement.loadUrl(linkUrl);

        okBtn = rootView.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        builder.setView(rootView);
        return builder.create();
    }
}
