/*
 * Copies the three step panels, the got-it button and the label from the layout into
 * UserHelpActivity's fields, each looked up by id and type, so a missing or mistyped view fails at
 * bind time. unbind nulls the same five fields and drops the target, so calling it twice throws
 * IllegalStateException.
 */
package welmevan.applocker.Activities;

import android.view.View;
import android.widget.LinearLayout;

import welmevan.applocker.R;
import ir.caldelio.TextViewPlus;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

public class UserHelpActivity_ViewBinding implements Unbinder {
    private UserHelpActivity target;

    /**
     * Runs when ButterKnife.bind is called in onCreate, after setContentView, so all five ids must
     * exist in activity_user_help by then.
     */
    public UserHelpActivity_ViewBinding(UserHelpActivity target, View source) {
        this.target = target;

        target.step1 = Utils.findRequiredViewAsType(source, R.id.step1, "field 'step1'", LinearLayout.class);
        target.step2 = Utils.findRequiredViewAsType(source, R.id.step2, "field 'step2'", LinearLayout.class);
        target.step3 = Utils.findRequiredViewAsType(source, R.id.step3, "field 'step3'", LinearLayout.class);
        target.gotit = Utils.findRequiredViewAsType(source, R.id.gotit, "field 'gotit'", FancyButton.class);
        target.samMi = Utils.findRequiredViewAsType(source, R.id.sam_mi, "field 'samMi'", TextViewPlus.class);
    }

    @Override
    public void unbind() {
        UserHelpActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.step1 = null;
        target.step2 = null;
        target.step3 = null;
        target.gotit = null;
        target.samMi = null;
    }
}
