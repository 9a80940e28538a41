/*
 * Grid adapter for chosen gallery photos, working directly on the list the caller passes in. Each
 * cell hands the photo's id and path to the shared MyImageWorker to load into its image view. The
 * cell also keeps its holder and its photo as tags under separate ids.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.data.GalleryPhoto;
import pl.velvolin.helpers.images.MyImageWorker;

public class SelectedPhotoAdapter extends BaseAdapter {

    /**
     * The empty list is replaced by the constructor argument.
     */
    private List<GalleryPhoto> photos = new ArrayList<GalleryPhoto>();

    private LayoutInflater inflater;

    protected MyImageWorker mImageFetcher;


    public SelectedPhotoAdapter(Context context, List<GalleryPhoto> photos, MyImageWorker mImageFetcher) {
        inflater = LayoutInflater.from(context);

        this.photos = photos;
        this.mImageFetcher = mImageFetcher;
    }

    public int getCount() {
        return photos.size();
    }

    public GalleryPhoto getItem(int position) {
        return photos.get(position);
    }

    /**
     * Every cell reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.grid_selection, parent, false);

            holder.text = (TextView) convertView.findViewById(R.id.imgSelectedText);
            holder.image = (ImageView) convertView.findViewById(R.id.img);

            convertView.setTag(R.id.view_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.view_holder);
        }

        GalleryPhoto photo = getItem(position);

        // A new id-and-path pair is built on each bind and given to the image worker with the
        // target view.
        MyImageWorker.ImagePathAndId info = new MyImageWorker.ImagePathAndId();

        info.id = photo.getImageId();
        info.path = photo.getPath();

        // The selection text is made visible on every cell.
        holder.text.setVisibility(View.VISIBLE);
        mImageFetcher.loadImage(info, holder.image);
        // Keeps the bound photo on the cell under view_data, separate from the holder stored under
        // view_holder.
        convertView.setTag(R.id.view_data, photo);

        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView text;
    }

}
