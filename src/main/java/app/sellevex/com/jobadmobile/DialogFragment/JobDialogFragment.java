/*
 * Shows a dialog holding a fixed list of job category names and reports the tapped name, with a
 * numeric category id, to a listener before closing itself. The listener is first taken from the
 * host activity in onAttach, which throws if the activity does not implement
 * OnListItemChosenListener, and onCreate then swaps in the parent fragment when that fragment
 * implements the interface. onCreateDialog builds the list and its click handler, which turns the
 * tapped name into its id through a chain of string comparisons. onDetach clears the listener
 * again.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.sellevex.com.jobadmobile.R;

public class JobDialogFragment extends DialogFragment {

    private ListView joblist;
    private View rootview;
    private String[] jobs;
    public static final String FAV_LOC_BOOLEAN = "favlocbool";
    /**
     * Set from the arguments in onCreate and left false when there are none.
     */
    private boolean isFavLoc;


    /**
     * Fragments are recreated through this no-argument constructor, so any state has to go through
     * the arguments built in newInstance rather than constructor parameters.
     */
    public JobDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The listener is the fragment that shows this dialog on its child fragment manager. It is
     * found again as the parent fragment, so it stays out of the arguments, which are saved with
     * the activity's state; the boolean goes in under FAV_LOC_BOOLEAN.
     */
    public static JobDialogFragment newInstance(OnListItemChosenListener listener,boolean isFavloc) {
        JobDialogFragment fragment = new JobDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(FAV_LOC_BOOLEAN,isFavloc);

        // Arguments are set before the fragment is shown; onCreate needs them non-null both to
        // read the flag and to pick up the parent fragment as listener.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is built with the bare constructor, the host
        // activity stays the listener and isFavLoc keeps false.
        if (getArguments() != null) {
            // onAttach runs before onCreate, so when arguments exist a listening parent fragment
            // replaces the host taken in onAttach.
            if (getParentFragment() instanceof OnListItemChosenListener) {
                mListener = (OnListItemChosenListener) getParentFragment();
            }
            isFavLoc = getArguments().getBoolean(FAV_LOC_BOOLEAN);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No buttons are set on this builder, so a pick closes the dialog through dismiss() in the
        // click handler.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the container; the layout
        // must hold a ListView with id joblist.
        rootview = getActivity().getLayoutInflater().inflate(R.layout.fragment_job_dialog,null);
        joblist = (ListView) rootview.findViewById(R.id.joblist);

        Log.i("isfavloc",String.valueOf(isFavLoc));

        // Display order only: Oil & Gas sits at position 22 but the click handler sends 30 for it,
        // and Services at position 23 gets 22, so ids follow the name checks below, not positions
        // in this array.
        jobs = new String[] {"All Jobs","Accounting","Administration","Creative","Banking & Financial Services",
                "Compliance","Computer & IT","Construction","Customer Service","Education", "Engineering", "Finance",
                "Food & Beverage", "Healthcare", "Hospitality & Travel",
                "Human Resource", "Legal", "Logistic & Transportation", "Manufacturing", "Management", "Marketing",
                "Media", "Oil & Gas", "Services", "Property", "Plant & Animal", "Retail","Sales", "Security & Defence",
                "Sports", "Others"};

        // simple_list_item_1 with text1 shows each string in a single text view.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1,jobs);

        joblist.setAdapter(adapter);

        joblist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is read back from the adapter, so the checks below match on the
                // displayed text; renaming an array entry without changing its check means no
                // callback for it, though the dialog still closes.
                String ValueSelected = (String) joblist.getItemAtPosition(position);

                // These are separate ifs, not else-ifs, so every one is evaluated; since all 31
                // labels are distinct and each has a check, exactly one chosenJob call fires per
                // tap. mListener is non-null here because onAttach either sets it or throws.
                if(ValueSelected.equals("All Jobs"))
                {
                    mListener.chosenJob(ValueSelected,0);
                }
                if(ValueSelected.equals("Accounting"))
                {
                    mListener.chosenJob(ValueSelected,1);
                }
                if(ValueSelected.equals("Administration"))
                {
                    mListener.chosenJob(ValueSelected,2);
                }
                if(ValueSelected.equals("Creative"))
                {
                    mListener.chosenJob(ValueSelected,3);
                }
                if(ValueSelected.equals("Banking & Financial Services"))
                {
                    mListener.chosenJob(ValueSelected,4);
                }
                if(ValueSelected.equals("Compliance"))
                {
                    mListener.chosenJob(ValueSelected,5);
                }
                if(ValueSelected.equals("Computer & IT"))
                {
                    mListener.chosenJob(ValueSelected,6);
                }
                if(ValueSelected.equals("Construction"))
                {
                    mListener.chosenJob(ValueSelected,7);
                }
                if(ValueSelected.equals("Customer Service"))
                {
                    mListener.chosenJob(ValueSelected,8);
                }
                if(ValueSelected.equals("Education"))
                {
                    mListener.chosenJob(ValueSelected,9);
                }
                if(ValueSelected.equals("Engineering"))
                {
                    mListener.chosenJob(ValueSelected,10);
                }
                if(ValueSelected.equals("Finance"))
                {
                    mListener.chosenJob(ValueSelected,11);
                }
                if(ValueSelected.equals("Food & Beverage"))
                {
                    mListener.chosenJob(ValueSelected,12);
                }
                if(ValueSelected.equals("Healthcare"))
                {
                    mListener.chosenJob(ValueSelected,13);
                }
                if(ValueSelected.equals("Hospitality & Travel"))
                {
                    mListener.chosenJob(ValueSelected,14);
                }
                if(ValueSelected.equals("Human Resource"))
                {
                    mListener.chosenJob(ValueSelected,15);
                }
                if(ValueSelected.equals("Legal"))
                {
                    mListener.chosenJob(ValueSelected,16);
                }
                if(ValueSelected.equals("Logistic & Transportation"))
                {
                    mListener.chosenJob(ValueSelected,17);
                }
                if(ValueSelected.equals("Manufacturing"))
                {
                    mListener.chosenJob(ValueSelected,18);
                }
                if(ValueSelected.equals("Management"))
                {
                    mListener.chosenJob(ValueSelected,19);
                }
                if(ValueSelected.equals("Marketing"))
                {
                    mListener.chosenJob(ValueSelected,20);
                }
                if(ValueSelected.equals("Media"))
                {
                    mListener.chosenJob(ValueSelected,21);
                }

                if(ValueSelected.equals("Services"))
                {
                    mListener.chosenJob(ValueSelected,22);
                }
                if(ValueSelected.equals("Property"))
                {
                    mListener.chosenJob(ValueSelected,23);
                }
                if(ValueSelected.equals("Plant & Animal"))
                {
                    mListener.chosenJob(ValueSelected,24);
                }
                if(ValueSelected.equals("Retail"))
                {
                    mListener.chosenJob(ValueSelected,25);
                }
                if(ValueSelected.equals("Sales"))
                {
                    mListener.chosenJob(ValueSelected,26);
                }
                if(ValueSelected.equals("Security & Defence"))
                {
                    mListener.chosenJob(ValueSelected,27);
                }
                if(ValueSelected.equals("Sports"))
                {
                    mListener.chosenJob(ValueSelected,28);
                }
                if(ValueSelected.equals("Others"))
                {
                    mListener.chosenJob(ValueSelected,29);
                }
                if(ValueSelected.equals("Oil & Gas"))
                {
                    mListener.chosenJob(ValueSelected,30);
                }
                // Dismissed after the callback, so the listener already has the choice when this
                // dialog goes away.
                dismiss();
            }
        });


        builder.setView(rootview);



        return builder.create();
    }
    /**
     * Set by onAttach, possibly replaced in onCreate, cleared in onDetach.
     */
    private OnListItemChosenListener mListener;

    /**
     * Implemented by whatever receives the pick; jobname is the label as shown and id the category
     * number chosen in the click handler.
     */
    public interface OnListItemChosenListener {
        void chosenJob(String jobname, int id);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws even when a parent fragment will serve as the listener, so any activity hosting
        // this dialog must implement the interface.
        if (context instanceof OnListItemChosenListener) {
            mListener = (OnListItemChosenListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListItemChosenListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropped so the detached fragment keeps no reference to its host.
        mListener = null;
    }
}
