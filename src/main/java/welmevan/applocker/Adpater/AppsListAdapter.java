/*
 * Binds a list of ApplicationInfo to RecyclerView rows that show an icon, a label and a locked or
 * unlocked mark, and passes row taps with their current adapter position to one optional listener.
 * The list is kept by reference, so whoever changes it must call the adapter's notify methods.
 * Lock state is not cached here: it is read again from InstalledAppsList every time a row is
 * bound.
 */
package welmevan.applocker.Adpater;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import welmevan.applocker.Activities.InstalledAppsList;
import welmevan.applocker.R;

import java.util.List;

/**
 * Rows of installed apps: icon, label and a lock mark read from the stored locked-package set.
 */
public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.AppHolder> {

    public interface OnAppClickListener {
        void onAppClick(View view, int position);
    }

    private final List<ApplicationInfo> apps;
    private final Context context;
    private final PackageManager packageManager;
    private OnAppClickListener listener;

    public AppsListAdapter(List<ApplicationInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
        // Fetched once and reused for every icon and label load in onBindViewHolder.
        this.packageManager = context.getPackageManager();
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        ApplicationInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.loadIcon(packageManager));
        holder.label.setText(app.loadLabel(packageManager));
        // This is asked again on each bind, so a row shows a changed lock state only after it is
        // rebound, for example through notifyItemChanged.
        boolean locked = InstalledAppsList.getLockedPackages(context).contains(app.packageName);
        holder.lockStatus.setImageResource(locked ? R.mipmap.lock : R.mipmap.not_lock);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        ImageView lockStatus;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            label = view.findViewById(R.id.app_label);
            lockStatus = view.findViewById(R.id.lock_status);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or
                    // before layout. The check drops such taps, so the listener never receives -1.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onAppClick(v, getAdapterPosition());
                }
            });
        }
    }
}
