/*
 * Wraps AlertDialog with a numeric tag and one-call setup of icon, title, optional message and up
 * to three buttons from resource ids. A single listener is shared by every button. That listener
 * tells the buttons apart by the which argument and can tell dialogs apart through getIdentifier.
 */
package kr.pe.lala.libs.telnolia.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 *
 * 일반적인 다이얼로그창 관련된 기능들의 모음이다.
 *
 *
 */
public class DialogUtils extends AlertDialog {

    public DialogUtils(Context context) {
        super(context);
    }

    /**
     * Notice: The identifier field is to identify the dialog in case of using a single dialog for multiple purposes
     * (other than just usage as a information dialog.)
     */
    private int identifier;

    /**
     * The identifier defaults to 0 until set, and nothing in this class reads it.
     */
    public void setIdentifier(int identifier) { this.identifier = identifier; }

    public int getIdentifier() { return this.identifier; }

    public void setBasicAttributes(int idIcon, int idTitle, Integer idPositiveButton, Integer idNegativeButton, Integer idNeutralButton, DialogInterface.OnClickListener onClickListener) {
        setIcon(idIcon);
        setTitle(idTitle);

        // A null id leaves that button out, while a non-null Integer is unboxed into a string
        // resource id.
        if(idPositiveButton != null)
            setButton(BUTTON_POSITIVE, this.getContext().getResources().getString(idPositiveButton), onClickListener);
        if(idNegativeButton != null)
            setButton(BUTTON_NEGATIVE, this.getContext().getResources().getString(idNegativeButton), onClickListener);
        if(idNeutralButton != null)
            setButton(BUTTON_NEUTRAL, this.getContext().getResources().getString(idNeutralButton), onClickListener);
    }

    public void setBasicAttributes(int idIcon, int idTitle, int idMessage, Integer idPositiveButton, Integer idNegativeButton, Integer idNeutralButton, DialogInterface.OnClickListener onClickListener) {
        // The message is set before delegating, so both overloads end with the same icon, title
        // and button setup.
        setMessage(this.getContext().getResources().getString(idMessage));
        setBasicAttributes(idIcon, idTitle, idPositiveButton, idNegativeButton, idNeutralButton, onClickListener);
    }
}
