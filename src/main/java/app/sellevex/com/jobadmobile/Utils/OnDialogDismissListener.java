/*
 * Callback a dialog invokes on dismissal, passing a type string and a position.
 */
package app.sellevex.com.jobadmobile.Utils;

import java.io.Serializable;

public interface OnDialogDismissListener extends Serializable {

    /**
     * Simple dialog dismiss listener.
     */
    void onDialogDismiss(String type, int position);

}
