/*
 * Collects one work-experience entry (company name, description, and join and leave months) in a
 * non-cancelable dialog, either empty for a new entry or prefilled from a CV in edit mode. Tapping
 * either date opens a child DateMonthDialogFragment, whose result comes back through onDateUpdate
 * as "MM yyyy" text. reformatDate turns that text into the "MMM yyyy" form that is shown. On save,
 * validateDate parses both shown dates and blocks the save when the join month is later than the
 * leave month; otherwise the entry goes to the host activity through OnAddCVListener. Delete asks
 * for confirmation and then reports through OnDeleteListener, and onAttach requires the host
 * activity to implement both interfaces.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.Model.CV;
import app.sellevex.com.jobadmobile.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddCVDialogFragment extends DialogFragment implements View.OnClickListener, DateMonthDialogFragment.OnDateUpdateListener
{
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String TYPE = "type";
    private static final String IS_EDIT = "is_edit";
    private static final String CV = "cv";

    private TextView joinTxt;
    private TextView leaveTxt;

    private Button cancelBtn;
    private Button saveBtn;

    /**
     * Stays -1 until onCreate reads the argument. The value is passed back unchanged to onAddCv
     * and is also stored, as text, in a newly built CV.
     */
    private int type = -1;
    private boolean isEdit = false;

    /**
     * Read from the arguments only in edit mode. In add mode it stays null until a save builds a
     * new CV.
     */
    private CV cv = null;

    private EditText companyNameForm;
    private EditText descForm;

    private ImageButton removeBtn;
    private ImageButton hideKeyboardBtn;

    /**
     * Both listeners are the host activity: onAttach sets them and onDetach clears them, so the
     * null checks skip callbacks once the fragment is detached.
     */
    private OnAddCVListener onAddCVListener;
    private OnDeleteListener deleteListener;

    public interface OnDeleteListener
    {
        public void onDeleteCv(int type, int id);
    }

    public interface OnAddCVListener
    {
        public void onAddCv(int type, boolean isEdit, CV cv);
    }

    /**
     * The CV is always put into the arguments, but onCreate reads it back only when isEdit is
     * true, so a CV passed with isEdit false is ignored.
     */
    public static AddCVDialogFragment newInstance(int type, boolean isEdit, CV cv)
    {
        AddCVDialogFragment addCVDialogFragment = new AddCVDialogFragment();
        Bundle args = new Bundle();

        args.putInt(TYPE, type);
        args.putBoolean(IS_EDIT, isEdit);
        args.putParcelable(CV, cv);

        addCVDialogFragment.setArguments(args);
        return addCVDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            type = getArguments().getInt(TYPE);
            isEdit = getArguments().getBoolean(IS_EDIT);

            if (isEdit)
            {
                cv = getArguments().getParcelable(CV);
            }
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.add_cv_dialog_fragment, null);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        saveBtn = view.findViewById(R.id.okBtn);
        removeBtn = view.findViewById(R.id.removeBtn);
        hideKeyboardBtn = view.findViewById(R.id.hideKeyboardBtn);

        hideKeyboardBtn.setOnClickListener(this);
        removeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        joinTxt = view.findViewById(R.id.joinTxt);
        leaveTxt = view.findViewById(R.id.leaveTxt);

        joinTxt.setOnClickListener(this);
        leaveTxt.setOnClickListener(this);

        companyNameForm = view.findViewById(R.id.companyNameForm);
        descForm = view.findViewById(R.id.descForm);

        // Fields are prefilled only when a CV arrived, but the remove button is made visible in
        // every edit-mode case, even when cv is null.
        if (isEdit)
        {
            if (cv != null)
            {
                joinTxt.setText(cv.getStartDate());
                leaveTxt.setText(cv.getEndDate());
                companyNameForm.setText(cv.getTitle());
                descForm.setText(cv.getDesc());
            }

            removeBtn.setVisibility(View.VISIBLE);
        }

        // Back presses and outside touches do not close the dialog. Only Cancel, a save that
        // passes validateDate, or a confirmed delete dismisses it.
        setCancelable(false);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.joinTxt:
                // Both pickers share the "DateMonth" tag. The dateType text, "start_date" here and
                // "end_date" below, comes back in onDateUpdate and decides which field is filled.
                DialogFragment dialogFragment = DateMonthDialogFragment.newInstance(0, "start_date", 0, false, this);
                dialogFragment.show(getChildFragmentManager(), "DateMonth");
                break;
            case R.id.leaveTxt:
                DialogFragment dialogFragment2 = DateMonthDialogFragment.newInstance(0, "end_date", 0, false, this);
                dialogFragment2.show(getChildFragmentManager(), "DateMonth");
                break;
            case R.id.removeBtn:
                final SweetAlertDialog confirmDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                confirmDialog.getProgressHelper().setBarColor(getActivity().getResources().getColor(R.color.colorPrimary));
                confirmDialog.setTitleText("Work Experience");
                confirmDialog.setContentText("Are you sure you want to delete?");
                confirmDialog.setCancelable(false);
                confirmDialog.setConfirmText("Delete");
                confirmDialog.setCancelText("Cancel");
                confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        if (deleteListener != null)
                        {
                            // Reports the fixed type code 1 rather than the type field, together
                            // with the id of the CV being edited.
                            deleteListener.onDeleteCv(1, cv.getId());
                        }

                        // The confirmation closes first, then this dialog closes.
                        sDialog.dismissWithAnimation();
                        dismiss();
                    }
                });

                confirmDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        sDialog.dismissWithAnimation();
                    }
                });

                confirmDialog.show();
                break;
            case R.id.hideKeyboardBtn:
                // Hides the keyboard only when some view in the activity currently has focus.
                View v = getActivity().getCurrentFocus();
                if (v != null)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;

            case R.id.okBtn:
                // A false result keeps the dialog open. That happens when a date failed to parse
                // or when the order warning was shown.
                if (validateDate(joinTxt, leaveTxt))
                {
                    if (isEdit)
                    {
                        // In edit mode, the CV read from the arguments is updated field by field
                        // and handed back. Nothing is changed when no listener is attached, yet
                        // the dialog still closes.
                        if (onAddCVListener != null)
                        {
                            cv.setTitle(companyNameForm.getText().toString());
                            cv.setStartDate(joinTxt.getText().toString());
                            cv.setEndDate(leaveTxt.getText().toString());
                            cv.setDesc(descForm.getText().toString());

                            onAddCVListener.onAddCv(type, isEdit, cv);
                        }
                    }
                    else
                    {
                        // A new entry gets id 0, the type as text, both shown dates, the
                        // description and the company name.
                        cv = new CV(0, String.valueOf(type), joinTxt.getText().toString(), leaveTxt.getText().toString(), descForm.getText().toString(), companyNameForm.getText().toString());

                        if (onAddCVListener != null)
                        {
                            onAddCVListener.onAddCv(type, isEdit, cv);
                        }
                    }

                    dismiss();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throwing here makes the attach fail at once when the host activity lacks either
        // interface, instead of the callbacks being silently lost later.
        if (context instanceof OnAddCVListener)
        {
            onAddCVListener = (OnAddCVListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnAddCVListener");
        }

        if (context instanceof OnDeleteListener)
        {
            deleteListener = (OnDeleteListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnDeleteListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        onAddCVListener = null;
        deleteListener = null;
    }

    @Override
    public void onDateUpdate(int code, String dateType, int position, String epochDate)
    {
        // Any dateType other than "start_date" fills the leave field.
        if(dateType.equals("start_date"))
        {
            joinTxt.setText(reformatDate(epochDate));
        }
        else
        {
            leaveTxt.setText(reformatDate(epochDate));
        }
    }

    /**
     * Turns a month given as "MM yyyy" into the "MMM yyyy" form that validateDate later parses.
     * For example, "03" followed by a year becomes "Mar" followed by the same year. Locale.ENGLISH
     * keeps the month abbreviations the same in every device language. When the input does not
     * parse, it returns null, and the field then shows nothing.
     */
    private String reformatDate(String dateString)
    {
        DateFormat format = new SimpleDateFormat("MM yyyy", Locale.ENGLISH);
        DateFormat df = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);

        Date date = null;

        try
        {
            date = format.parse(dateString);
            return df.format(date);

        }
        catch (ParseException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only when both fields parse as "MMM yyyy" and the join month is not after the
     * leave month, so equal months pass. An empty or unparseable field makes it return false with
     * only a logged stack trace, and the dialog stays open with no message.
     */
    public boolean validateDate(TextView date1, TextView date2)
    {
        boolean ok = false;

        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
        try
        {
            Date d1 = sdf.parse(date1.getText().toString());
            Date d2 = sdf.parse(date2.getText().toString());

            // For example, a join of "Jun" and a leave of "Jan" in the same year counts as after,
            // so the warning shows and ok stays false.
            if (d1.after(d2))
            {
                final SweetAlertDialog warningDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                warningDialog.getProgressHelper().setBarColor(getActivity().getResources().getColor(R.color.colorPrimary));
                warningDialog.setTitleText("Add Work Experience");
                warningDialog.setContentText("'Join On' date cannot be later than 'Leave On' date");
                warningDialog.setCancelable(false);
                warningDialog.setConfirmText("OK");
                warningDialog.setCancelText("Cancel");
                warningDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        // Only the warning closes, so the dates can be corrected in the form.
                        sDialog.dismissWithAnimation();
                    }
                });

                warningDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        sDialog.dismissWithAnimation();
                    }
                });

                warningDialog.show();
            }
            else
            {
                ok = true;
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return ok;
    }
}
