/*
 * A DialogFragment whose AlertDialog is built by the hosting context: onAttach requires that
 * context to implement ProductMenuListener and keeps it, onCreateDialog hands it a fresh builder
 * through getDialogConfig and shows whatever dialog comes back, and onDetach drops the reference.
 */
package example.mediaplayer5.stanaudioplayer.UI.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProductMenuFragment extends DialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ProductMenuListener mListener;

    public ProductMenuFragment() { }

    /**
     * The Bundle is empty, so onCreate finds arguments but both parameter reads give null.
     */
    public static ProductMenuFragment newInstance() {
        ProductMenuFragment fragment = new ProductMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The style is set in onCreate because it must be in place before onCreateDialog builds
        // the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        // mListener is already set here because onAttach runs before onCreateDialog.
        AlertDialog alertDialog = mListener.getDialogConfig(builderSingle);
        alertDialog.setOwnerActivity(getActivity());
        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time instead of later in
        // onCreateDialog.
        if ( !(context instanceof ProductMenuListener) ) {
            throw new RuntimeException(context.toString() + " must implement ProductMenuListener");
        }
        this.mListener = (ProductMenuListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }


    public interface ProductMenuListener {
        AlertDialog getDialogConfig(AlertDialog.Builder builder);
    }
}
