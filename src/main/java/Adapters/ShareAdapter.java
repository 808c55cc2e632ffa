/*
 * Fills one list row per ResolveInfo with that app's icon and label, both loaded through the
 * PackageManager each time a row is bound. A row the list offers for reuse is refilled rather than
 * inflated again, so only the layout given to the constructor is ever inflated.
 */
package Adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kostas.iqtaxi.R;

import java.util.ArrayList;

/** A row per app that takes a text send: its icon and its label. */
public class ShareAdapter extends ArrayAdapter<ResolveInfo> {

    /**
     * Row layout id; it must contain share_row_icon and share_row_label, which getView looks up on
     * every row.
     */
    private final int layout;

    public ShareAdapter(Context context, int layout, ArrayList<ResolveInfo> apps) {
        super(context, layout, apps);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated with parent for its layout params but not attached, since the list
        // attaches it itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        PackageManager packageManager = getContext().getPackageManager();
        ResolveInfo app = getItem(position);
        ((ImageView) row.findViewById(R.id.share_row_icon)).setImageDrawable(app.loadIcon(packageManager));
        ((TextView) row.findViewById(R.id.share_row_label)).setText(app.loadLabel(packageManager));
        return row;
    }
}
