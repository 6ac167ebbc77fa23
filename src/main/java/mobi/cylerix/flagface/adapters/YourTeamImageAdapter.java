package mobi.cylerix.flagface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.data.teams.TeamVO;

/**
 * Fills grid cells with each team's flag image and local name, reusing views through a tag-stored
 * holder. The data list is set later through setDataProvider and may be absent at first.
 */
public class YourTeamImageAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;

    private ArrayList<TeamVO> mDataProvider;

    public YourTeamImageAdapter(Context c) {
        this.context = c;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null provider counts as zero items, so the grid can be attached before setDataProvider
        // runs.
        return null == mDataProvider ? 0 : mDataProvider.size();
    }

    @Override
    public TeamVO getItem(int position) {
        // Throws NullPointerException if called before a provider is set; getView has the same
        // requirement.
        return mDataProvider.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    /**
     * Caches the cell's child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered. Otherwise the holder stored
        // in its tag is reused.
        if (row == null) {
            row = layoutInflater.inflate(R.layout.layout_grid_item, parent, false);
            holder = new ViewHolder();

            holder.imageView = (ImageView) row.findViewById(R.id.flag_item_image);
            holder.textView = (TextView) row.findViewById(R.id.flag_item_name);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        TeamVO vo = mDataProvider.get(position);

        holder.imageView.setImageResource(vo.getImageResource(context));
        holder.textView.setText(vo.getLocalName());

        return row;
    }

    /**
     * The list is stored as given, not copied, and the grid is told to redraw.
     */
    public void setDataProvider(ArrayList<TeamVO> dataProvider) {
        mDataProvider = dataProvider;
        notifyDataSetChanged();
    }

}
