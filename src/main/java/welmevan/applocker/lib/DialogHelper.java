/*
 * Builds custom AlertDialogs for the activity given at construction. Three confirm variants and a
 * plain message all inflate the same dialog_simple layout, fill its icon, title and description,
 * and hide any button whose text is empty. The update dialog uses dialog_update instead. Each
 * dialog is created before its click handlers are set, so every handler can dismiss it first and
 * only then call the optional listener.
 */
package welmevan.applocker.lib;

import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import welmevan.applocker.R;

import ir.caldelio.TextViewPlus;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class DialogHelper {

    /**
     * Supplies the layout inflater, the resources and the colour context for every dialog, so it
     * must be a live activity when a dialog is shown.
     */
    AppCompatActivity activity;

    /**
     * Callbacks for the two buttons of the confirm dialogs; each one runs after the dialog has
     * been dismissed.
     */
    public interface ButtonListener {

        void onPositive();

        void onNegative();
    }

    /**
     * Callbacks for showUpdateDialog: onUpdate for the update button, and onLater or onExit for
     * the second button, depending on forceUpdate.
     */
    public interface UpdateListener {

        void onUpdate();

        void onLater();

        void onExit();
    }

    public DialogHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows a two-button dialog with the icon tinted in maincolor. Passing "" as okText or
     * cancelText hides that button, and a null text throws NullPointerException at equals. A null
     * listener still lets the buttons close the dialog.
     */
    public void showIconDialog(boolean cancelable, MaterialDrawableBuilder.IconValue icon, String title, String message, String okText, String cancelText, final DialogHelper.ButtonListener listener) {
        AlertDialog.Builder popupDialog = new AlertDialog.Builder(activity);
        // The view is inflated with a null parent because the AlertDialog becomes its container
        // through setView.
        View viewInflated = activity.getLayoutInflater().inflate(R.layout.dialog_simple, null);
        popupDialog.setCancelable(cancelable);
        popupDialog.setView(viewInflated);
        // The dialog is created here, before the handlers below, because each handler captures it
        // in order to dismiss it.
        final AlertDialog alertDialog = popupDialog.create();

        MaterialIconView iconView = viewInflated.findViewById(R.id.icon);
        TextViewPlus okBtnTxt = viewInflated.findViewById(R.id.ok_btn_text);
        TextViewPlus cancelBtnText = viewInflated.findViewById(R.id.cancel_btn_text);
        CardView okBtn = viewInflated.findViewById(R.id.ok_btn);
        CardView cancelBtn = viewInflated.findViewById(R.id.cancel_btn);
        TextViewPlus titleTv = viewInflated.findViewById(R.id.title);
        TextViewPlus descTv = viewInflated.findViewById(R.id.desc);

        iconView.setIcon(icon);
        iconView.setColor(ContextCompat.getColor(activity, R.color.maincolor));
        titleTv.setText(title);
        descTv.setText(message);

        // A hidden button keeps its click handler, but nobody can tap it.
        if (okText.equals("")) okBtn.setVisibility(View.GONE);
        else okBtnTxt.setText(okText);

        if (cancelText.equals("")) cancelBtn.setVisibility(View.GONE);
        else cancelBtnText.setText(cancelText);

        // The handler sits on the text view, not on the card, so only taps on the text itself
        // respond.
        okBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback, so a listener that opens another
                // dialog does not stack it on top of this one.
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        cancelBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Like showIconDialog, but the icon keeps its layout colour, and each button card can be
     * recoloured. The colour arguments are colour resource ids resolved through ContextCompat, and
     * 0 leaves the layout's own background.
     */
    public void showTintedIconDialog(boolean cancelable, MaterialDrawableBuilder.IconValue icon, String title, String message, String okText, String cancelText, int okBtnColor, int cancelBtnColor, final DialogHelper.ButtonListener listener) {
        AlertDialog.Builder popupDialog = new AlertDialog.Builder(activity);
        View viewInflated = activity.getLayoutInflater().inflate(R.layout.dialog_simple, null);
        popupDialog.setCancelable(cancelable);
        popupDialog.setView(viewInflated);
        final AlertDialog alertDialog = popupDialog.create();

        MaterialIconView iconView = viewInflated.findViewById(R.id.icon);
        TextViewPlus okBtnTxt = viewInflated.findViewById(R.id.ok_btn_text);
        TextViewPlus cancelBtnText = viewInflated.findViewById(R.id.cancel_btn_text);
        CardView okBtn = viewInflated.findViewById(R.id.ok_btn);
        CardView cancelBtn = viewInflated.findViewById(R.id.cancel_btn);
        TextViewPlus titleTv = viewInflated.findViewById(R.id.title);
        TextViewPlus descTv = viewInflated.findViewById(R.id.desc);

        iconView.setIcon(icon);
        titleTv.setText(title);
        descTv.setText(message);

        if (okText.equals("")) okBtn.setVisibility(View.GONE);
        else okBtnTxt.setText(okText);

        if (cancelText.equals("")) cancelBtn.setVisibility(View.GONE);
        else cancelBtnText.setText(cancelText);

        // For example, showUpToDateDialog passes 0 for both colours, so both cards keep their
        // default look.
        if (okBtnColor != 0)
            okBtn.setCardBackgroundColor(ContextCompat.getColor(activity, okBtnColor));

        if (cancelBtnColor != 0)
            cancelBtn.setCardBackgroundColor(ContextCompat.getColor(activity, cancelBtnColor));

        okBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        cancelBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Like showIconDialog, but the cancel button is styled as the destructive choice, with a red
     * card and white text.
     */
    public void showDangerIconDialog(boolean cancelable, MaterialDrawableBuilder.IconValue icon, String title, String message, String okText, String cancelText, final DialogHelper.ButtonListener listener) {
        AlertDialog.Builder popupDialog = new AlertDialog.Builder(activity);
        View viewInflated = activity.getLayoutInflater().inflate(R.layout.dialog_simple, null);
        popupDialog.setCancelable(cancelable);
        popupDialog.setView(viewInflated);
        final AlertDialog alertDialog = popupDialog.create();

        MaterialIconView iconView = viewInflated.findViewById(R.id.icon);
        TextViewPlus okBtnTxt = viewInflated.findViewById(R.id.ok_btn_text);
        TextViewPlus cancelBtnText = viewInflated.findViewById(R.id.cancel_btn_text);
        CardView okBtn = viewInflated.findViewById(R.id.ok_btn);
        CardView cancelBtn = viewInflated.findViewById(R.id.cancel_btn);
        TextViewPlus titleTv = viewInflated.findViewById(R.id.title);
        TextViewPlus descTv = viewInflated.findViewById(R.id.desc);

        iconView.setIcon(icon);
        iconView.setColor(ContextCompat.getColor(activity, R.color.maincolor));
        titleTv.setText(title);
        descTv.setText(message);

        if (okText.equals("")) okBtn.setVisibility(View.GONE);
        else okBtnTxt.setText(okText);

        if (cancelText.equals("")) cancelBtn.setVisibility(View.GONE);
        else {
            // The white text colour is set only when the button is shown.
            cancelBtnText.setTextColor(ContextCompat.getColor(activity,R.color.white));
            cancelBtnText.setText(cancelText);
        }

        // The red background is applied even when the cancel card has been hidden by an empty
        // cancelText.
        cancelBtn.setCardBackgroundColor(ContextCompat.getColor(activity,R.color.brandnewred));

        okBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        cancelBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Shows an always-cancelable notice with a single button that only closes it. There is no
     * listener, the icon is fixed and keeps its layout colour, and the button text is the literal
     * "OK".
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder popupDialog = new AlertDialog.Builder(activity);
        View viewInflated = activity.getLayoutInflater().inflate(R.layout.dialog_simple, null);
        popupDialog.setCancelable(true);
        popupDialog.setView(viewInflated);
        final AlertDialog alertDialog = popupDialog.create();

        MaterialIconView iconView = viewInflated.findViewById(R.id.icon);
        TextViewPlus okBtnTxt = viewInflated.findViewById(R.id.ok_btn_text);
        TextViewPlus cancelBtnText = viewInflated.findViewById(R.id.cancel_btn_text);
        CardView okBtn = viewInflated.findViewById(R.id.ok_btn);
        CardView cancelBtn = viewInflated.findViewById(R.id.cancel_btn);
        TextViewPlus titleTv=viewInflated.findViewById(R.id.title);
        TextViewPlus descTv=viewInflated.findViewById(R.id.desc);

        iconView.setIcon(MaterialDrawableBuilder.IconValue.ALERT_OUTLINE);
        titleTv.setText(title);
        descTv.setText(message);

        okBtnTxt.setText("OK");
        cancelBtn.setVisibility(View.GONE);
        okBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Shows the update prompt. With forceUpdate the dialog cannot be cancelled with back or by
     * tapping outside, its description says the version is not supported, and the second button
     * becomes Exit. Otherwise the layout's default description and button text stay.
     */
    public void showUpdateDialog(boolean forceUpdate, String oldVer, String newVer, String changelogText, final DialogHelper.UpdateListener listener) {
        AlertDialog.Builder popupDialog = new AlertDialog.Builder(activity);
        View viewInflated = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);
        popupDialog.setView(viewInflated);
        // Cancelling leaves without any listener call, which is why it is turned off for a forced
        // update.
        popupDialog.setCancelable(!forceUpdate);
        final AlertDialog alertDialog = popupDialog.create();

        TextViewPlus updateBtnText = viewInflated.findViewById(R.id.left_btn_text);
        CardView updateBtn = viewInflated.findViewById(R.id.left_btn);
        TextViewPlus btnLater = viewInflated.findViewById(R.id.later_tv);
        TextViewPlus changelog = viewInflated.findViewById(R.id.changelog_tv);
        TextViewPlus desc = viewInflated.findViewById(R.id.desc);
        TextViewPlus newVerView = viewInflated.findViewById(R.id.new_ver_tv);
        TextViewPlus oldVerView = viewInflated.findViewById(R.id.old_ver_tv);

        // Each label is a localized string, a space and the version text given by the caller.
        oldVerView.setText(activity.getResources().getString(R.string.CurrentVersion) + " " + oldVer);
        newVerView.setText(activity.getResources().getString(R.string.NewVersion) + " " + newVer);

        changelog.setText(changelogText);

        if (forceUpdate) {
            desc.setText(activity.getResources().getString(R.string.YoureVersionNotSupported));
            btnLater.setText(activity.getResources().getString(R.string.Exit));
        }

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (listener != null) {
                    // forceUpdate is read again here, inside the handler, so the same button
                    // reports onExit or onLater to match the text set above.
                    if (forceUpdate) listener.onExit();
                    else listener.onLater();
                }
            }
        });

        // As with the other dialogs, only the text view inside the update card has a handler.
        updateBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onUpdate();
                }
            }
        });

        alertDialog.show();

    }
}
