/*
 * Connects IntruderSelfie's eleven view fields to the views in the inflated layout, and clears
 * them again. The constructor looks each one up by id in source; findRequiredViewAsType throws
 * when an id is absent or the view has a different class, and the quoted field name goes into that
 * message. unbind nulls every field and can succeed only once.
 */
package welmevan.applocker.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import welmevan.applocker.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class IntruderSelfie_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; the check in unbind uses this to reject a repeated call with
   * IllegalStateException.
   */
  private IntruderSelfie target;

  public IntruderSelfie_ViewBinding(IntruderSelfie target, View source) {
    this.target = target;

    target.settings = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settings'", MaterialIconView.class);
    target.recylerview = Utils.findRequiredViewAsType(source, R.id.recylerview, "field 'recylerview'", RecyclerView.class);
    target.nothingfound = Utils.findRequiredViewAsType(source, R.id.nothingfound, "field 'nothingfound'", LinearLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.toggle = Utils.findRequiredViewAsType(source, R.id.toggle, "field 'toggle'", SwitchCompat.class);
    target.off = Utils.findRequiredViewAsType(source, R.id.off, "field 'off'", LinearLayout.class);
    target.toggleOn = Utils.findRequiredViewAsType(source, R.id.toggle_on, "field 'toggleOn'", SwitchCompat.class);
    target.selfieIsOnLayout = Utils.findRequiredViewAsType(source, R.id.selfie_is_on_layout, "field 'selfieIsOnLayout'", LinearLayout.class);
    target.deleteall = Utils.findRequiredViewAsType(source, R.id.deleteall, "field 'deleteall'", MaterialIconView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", FancyButton.class);
  }

  @Override
  public void unbind() {
    IntruderSelfie target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settings = null;
    target.recylerview = null;
    target.nothingfound = null;
    target.loading = null;
    target.toggle = null;
    target.off = null;
    target.toggleOn = null;
    target.selfieIsOnLayout = null;
    target.deleteall = null;
    target.back = null;
    target.refresh = null;
  }
}
