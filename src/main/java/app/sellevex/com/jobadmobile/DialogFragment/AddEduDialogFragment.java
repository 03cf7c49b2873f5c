/*
 * Collects one education entry (school name, description and a single end date) in a
 * non-cancelable dialog, empty for a new entry or prefilled from a CV in edit mode. Tapping the
 * date field opens a child DateMonthDialogFragment, and its result comes back through onDateUpdate
 * and is shown exactly as received. Save sends the entry to the host activity through
 * OnAddCVListener with no date check. Delete asks for confirmation first and then reports through
 * OnDeleteListener, and onAttach requires the host activity to implement both interfaces.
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

public class AddEduDialogFragment extends DialogFragment implements View.OnClickListener, DateMonthDialogFragment.OnDateUpdateListener
{
    /**
     * Argument keys written by newInstance and read by onCreate. They hold the same texts as the
     * work-experience dialog's keys.
     */
    private static final String TYPE = "type";
    private static final String IS_EDIT = "is_edit";
    private static final String CV = "cv";

    private TextView leaveTxt;

    private Button cancelBtn;
    private Button saveBtn;

    /**
     * Stays -1 until onCreate reads the argument. The value is passed back unchanged to onAddCv
     * and is stored, as text, in a newly built CV.
     */
    private int type = -1;
    private boolean isEdit = false;

    private CV cv = null;

    private EditText schoolForm;
    private EditText descForm;

    private ImageButton removeBtn;
    private ImageButton hideKeyboardBtn;

    /**
     * Both listeners are the host activity: onAttach sets them and onDetach clears them, so the
     * null checks skip callbacks after detach.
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
     * The CV is always stored, but onCreate reads it back only when isEdit is true.
     */
    public static AddEduDialogFragment newInstance(int type, boolean isEdit, CV cv)
    {
        AddEduDialogFragment addEduDialogFragment = new AddEduDialogFragment();
        Bundle args = new Bundle();

        args.putInt(TYPE, type);
        args.putBoolean(IS_EDIT, isEdit);
        args.putParcelable(CV, cv);

        addEduDialogFragment.setArguments(args);
        return addEduDialogFragment;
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

        View view = getActivity().getLayoutInflater().inflate(R.layout.add_edu_dialog_fragment, null);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        saveBtn = view.findViewById(R.id.okBtn);
        removeBtn = view.findViewById(R.id.removeBtn);
        hideKeyboardBtn = view.findViewById(R.id.hideKeyboardBtn);

        hideKeyboardBtn.setOnClickListener(this);
        removeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        schoolForm = view.findViewById(R.id.schoolForm);
        descForm = view.findViewById(R.id.descForm);

        leaveTxt = view.findViewById(R.id.leaveTxt);
        leaveTxt.setOnClickListener(this);

        // Only the end date, description and school name are prefilled, since this dialog has no
        // start-date field. The remove button appears in every edit-mode case.
        if (isEdit)
        {
            if (cv != null)
            {
                leaveTxt.setText(cv.getEndDate());
                descForm.setText(cv.getDesc());
                schoolForm.setText(cv.getTitle());
            }

            removeBtn.setVisibility(View.VISIBLE);
        }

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
            case R.id.removeBtn:
                final SweetAlertDialog confirmDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                confirmDialog.getProgressHelper().setBarColor(getActivity().getResources().getColor(R.color.colorPrimary));
                confirmDialog.setTitleText("Education");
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
                            // Reports the fixed type code 2 together with the id of the CV being
                            // edited. The confirmation then closes before this dialog does.
                            deleteListener.onDeleteCv(2, cv.getId());
                        }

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
                // Hides the keyboard only when some view in the activity has focus.
                View v = getActivity().getCurrentFocus();
                if (v != null)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
            case R.id.leaveTxt:
                // This passes true as the fourth argument, where the work-experience dialog passes
                // false. The "end_date" text must match the check in onDateUpdate.
                DialogFragment dialogFragment = DateMonthDialogFragment.newInstance(0, "end_date", 0, true, this);
                dialogFragment.show(getChildFragmentManager(), "DateMonth");
                break;
            case R.id.okBtn:
                // Saving runs no validation, so an empty date field is sent as an empty string.
                if (isEdit)
                {
                    if (onAddCVListener != null)
                    {
                        cv.setTitle(schoolForm.getText().toString());
                        // Education entries carry no start date, so it is set to null here and in
                        // the new CV below.
                        cv.setStartDate(null);
                        cv.setEndDate(leaveTxt.getText().toString());
                        cv.setDesc(descForm.getText().toString());
                        onAddCVListener.onAddCv(type, isEdit, cv);
                    }
                }
                else
                {
                    // A new entry gets id 0, the type as text, a null start date, the shown end
                    // date, the description and the school name.
                    cv = new CV(0, String.valueOf(type), null, leaveTxt.getText().toString(), descForm.getText().toString(), schoolForm.getText().toString());

                    if (onAddCVListener != null)
                    {
                        onAddCVListener.onAddCv(type, isEdit, cv);
                    }
                }

                // Every tap on Save closes this dialog, even when no listener is attached and
                // nothing was sent.
                dismiss();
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
        // interface.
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
        // Only "end_date" is acted on. The received string goes into the field without the "MMM
        // yyyy" reformatting that the work-experience dialog applies.
        if(dateType.equals("end_date"))
        {
            leaveTxt.setText(epochDate);
        }
    }
}
