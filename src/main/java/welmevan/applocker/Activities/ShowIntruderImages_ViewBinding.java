/*
 * Binds the four info views of ShowIntruderImages from the given root view into the activity's
 * fields, and unbind clears them again. Utils.findRequiredViewAsType throws when an id is missing
 * or its view has another type, so the layout must contain time, date, appname and appic.
 */
package welmevan.applocker.Activities;

import android.view.View;
import android.widget.ImageView;

import welmevan.applocker.R;
import ir.caldelio.TextViewPlus;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShowIntruderImages_ViewBinding implements Unbinder {
    private ShowIntruderImages target;

    public ShowIntruderImages_ViewBinding(ShowIntruderImages target, View source) {
        this.target = target;

        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextViewPlus.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextViewPlus.class);
        target.appname = Utils.findRequiredViewAsType(source, R.id.appname, "field 'appname'", TextViewPlus.class);
        target.appic = Utils.findRequiredViewAsType(source, R.id.appic, "field 'appic'", ImageView.class);
    }

    @Override
    public void unbind() {
        ShowIntruderImages target = this.target;
        // A second unbind throws, because the first one has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.time = null;
        target.date = null;
        target.appname = null;
        target.appic = null;
    }
}
