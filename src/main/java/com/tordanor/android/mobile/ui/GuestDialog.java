/*
 * Builds the guest input form in code as a vertical layout: a close button aligned to the end, a
 * warning text, then three stacked sub-layouts, of which showPart keeps exactly one visible. The
 * constructor creates every field once, and callers read the typed values through the getters.
 * Callers switch the form with setDialogType, which also rewires the submit buttons so that only
 * the visible part's button carries the listener. activePart is the state shared between
 * setDialogType and selectLastChar, which uses it to choose the field to focus.
 */
package com.tordanor.android.mobile.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.mobile.R;

/**
 * Content of the guest screen's input dialog: one of its parts (link code, user name and password, security code)
 * is shown at a time, each with its fields and a submit button.
 */
public class GuestDialog extends LinearLayout {

    public enum DialogPart {
        LINKCODE,
        USRPSW,
        SECURITY_CODE
    }

    private final View dialogCloseBtn;
    private final TextView warningText;

    private final View linkCodePart;
    private final EditText editTextCode;
    private final EditText editTextProviderIdCode;
    private final Button submitCodeBtn;

    private final View usrPswPart;
    private final EditText editTextUsr;
    private final EditText editTextPsw;
    private final EditText editTextProviderIdUsrPsw;
    private final Button submitUsrPswBtn;

    private final View securityCodePart;
    private final EditText editTextSecurityCode;
    private final Button submitSecurityCodeBtn;

    /**
     * Starts as LINKCODE, so until setDialogType is called the link-code part is the visible one
     * and selectLastChar focuses editTextCode.
     */
    private DialogPart activePart = DialogPart.LINKCODE;
    /**
     * Holds the normal field colour so that setDialogType can switch back to it after an earlier
     * call drew the fields in the error colour.
     */
    private final int defaultEditTextColor;

    public GuestDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 16 dp to pixels; for example, at density 2.0 the side and bottom padding is 32
        // px and the top padding is 16 px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding);

        ImageButton closeBtn = new ImageButton(context);
        closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Colour 0 is fully transparent, so only the close icon is drawn.
        closeBtn.setBackgroundColor(0);
        LayoutParams closeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        addView(closeBtn, closeParams);
        dialogCloseBtn = closeBtn;

        warningText = new TextView(context);
        warningText.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(warningText, matchWidth());

        LinearLayout linkCodeLayout = createPart(context);
        // The provider identifier is added first and uses IME_ACTION_NEXT, so the keyboard moves
        // on to the link code field, whose SEND action ends the input.
        editTextProviderIdCode = addEdit(linkCodeLayout, R.string.stb_guest_provider_identifier_hint, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NEXT);
        editTextCode = addEdit(linkCodeLayout, R.string.stb_guest_link_code_hint, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        submitCodeBtn = addSubmit(linkCodeLayout);
        linkCodePart = linkCodeLayout;

        LinearLayout usrPswLayout = createPart(context);
        editTextProviderIdUsrPsw = addEdit(usrPswLayout, R.string.stb_guest_provider_identifier_hint, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NEXT);
        editTextUsr = addEdit(usrPswLayout, R.string.stb_guest_username_hint, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NEXT);
        // Adding the password variation to TYPE_CLASS_TEXT makes the field mask the typed
        // characters.
        editTextPsw = addEdit(usrPswLayout, R.string.stb_guest_password_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_SEND);
        submitUsrPswBtn = addSubmit(usrPswLayout);
        usrPswPart = usrPswLayout;

        LinearLayout securityCodeLayout = createPart(context);
        editTextSecurityCode = addEdit(securityCodeLayout, R.string.stb_guest_security_code_hint, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        submitSecurityCodeBtn = addSubmit(securityCodeLayout);
        securityCodePart = securityCodeLayout;

        // Read before any error colour can be set. All fields are built by addEdit in the same
        // way, so one field's colour stands for all six.
        defaultEditTextColor = editTextCode.getCurrentTextColor();
        showPart(activePart);
    }

    private LayoutParams matchWidth() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each part is added to this layout as soon as it is created, so the parts stack below the
     * warning text in creation order.
     */
    private LinearLayout createPart(Context context) {
        LinearLayout part = new LinearLayout(context);
        part.setOrientation(VERTICAL);
        addView(part, matchWidth());
        return part;
    }

    private EditText addEdit(LinearLayout part, int hint, int inputType, int imeOptions) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        part.addView(editText, matchWidth());
        return editText;
    }

    private Button addSubmit(LinearLayout part) {
        Button button = new Button(getContext());
        button.setText(android.R.string.ok);
        part.addView(button, matchWidth());
        return button;
    }

    /**
     * Hidden parts use GONE rather than INVISIBLE, so they take no space and the dialog shrinks to
     * the visible part.
     */
    private void showPart(DialogPart dialogPart) {
        linkCodePart.setVisibility(dialogPart == DialogPart.LINKCODE ? VISIBLE : GONE);
        usrPswPart.setVisibility(dialogPart == DialogPart.USRPSW ? VISIBLE : GONE);
        securityCodePart.setVisibility(dialogPart == DialogPart.SECURITY_CODE ? VISIBLE : GONE);
    }

    /**
     * Shows the part, the warning (html) when asked, draws the typed values in the error colour when they were wrong
     * and sets what the submit button does.
     */
    @SuppressWarnings("deprecation")
    public void setDialogType(DialogPart dialogPart, boolean showWarning, @Nullable String errorMessage,
                              boolean drawEditErrorColorText, @Nullable OnClickListener submitClickListener) {
        activePart = dialogPart;
        showPart(dialogPart);

        // The warning appears only when it is asked for and has text; a null or empty message
        // hides it even when showWarning is true.
        if (showWarning && errorMessage != null && !errorMessage.isEmpty()) {
            warningText.setVisibility(VISIBLE);
            // The fromHtml overload that takes flags exists from API 24 (N) on, so older devices
            // use the one-argument form; that is why deprecation warnings are suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                warningText.setText(Html.fromHtml(errorMessage, Html.FROM_HTML_MODE_LEGACY));
            } else {
                warningText.setText(Html.fromHtml(errorMessage));
            }
        } else {
            warningText.setVisibility(GONE);
        }

        int textColor = defaultEditTextColor;
        // The error colour comes from the application object, so it applies only when that object
        // is an AppTordanor; otherwise the default colour stays even when drawEditErrorColorText
        // is true.
        if (drawEditErrorColorText && getContext().getApplicationContext() instanceof AppTordanor) {
            textColor = ((AppTordanor) getContext().getApplicationContext()).getErrorTextColor();
        }
        // Fields of hidden parts are recoloured too, so the colour chosen by this call holds
        // whichever part is shown.
        EditText[] editTexts = {editTextCode, editTextProviderIdCode, editTextUsr, editTextPsw, editTextProviderIdUsrPsw, editTextSecurityCode};
        for (EditText editText : editTexts) {
            editText.setTextColor(textColor);
        }

        // Each button gets either the listener or null, so a listener from an earlier call cannot
        // stay on a button of a part that is now hidden; a null submitClickListener leaves no
        // button with one.
        submitCodeBtn.setOnClickListener(dialogPart == DialogPart.LINKCODE ? submitClickListener : null);
        submitUsrPswBtn.setOnClickListener(dialogPart == DialogPart.USRPSW ? submitClickListener : null);
        submitSecurityCodeBtn.setOnClickListener(dialogPart == DialogPart.SECURITY_CODE ? submitClickListener : null);
    }

    /**
     * Puts the cursor after the last typed char of the first field of the active part.
     */
    public void selectLastChar() {
        EditText editText;
        // In both the USRPSW and the LINKCODE parts this picks the second field (user name or link
        // code), not the provider identifier added above it.
        switch (activePart) {
            case USRPSW:
                editText = editTextUsr;
                break;
            case SECURITY_CODE:
                editText = editTextSecurityCode;
                break;
            case LINKCODE:
            default:
                editText = editTextCode;
                break;
        }
        editText.requestFocus();
        // Placing the selection at the text length puts the cursor after the last character; for
        // an empty field that is position 0.
        editText.setSelection(editText.getText().length());
    }

    public DialogPart getActivePart() {
        return activePart;
    }

    public View getDialogCloseBtn() {
        return dialogCloseBtn;
    }

    public EditText getEditTextCode() {
        return editTextCode;
    }

    public EditText getEditTextProviderIdCode() {
        return editTextProviderIdCode;
    }

    public EditText getEditTextUsr() {
        return editTextUsr;
    }

    public EditText getEditTextPsw() {
        return editTextPsw;
    }

    public EditText getEditTextProviderIdUsrPsw() {
        return editTextProviderIdUsrPsw;
    }

    public EditText getEditTextSecurityCode() {
        return editTextSecurityCode;
    }
}
