package pl.velvolin.adapters.photos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import pl.velvolin.adapters.DirectStateFragmentPagerAdapter;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.fragments.postad.FullPhotoPreviewFragment;

/**
 * One full-size preview page per new-ad photo, in list order. The live pages can be reached by
 * position, so an edited photo (e.g. rotated) can be redrawn in place.
 */
public class FullPhotoFragmentAdapter extends DirectStateFragmentPagerAdapter<FullPhotoPreviewFragment> {

    private final ArrayList<NewAdvertPhoto> photos;

    public FullPhotoFragmentAdapter(FragmentManager fm, ArrayList<NewAdvertPhoto> photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public Fragment getItem(int position) {
        return FullPhotoPreviewFragment.newInstance(photos.get(position));
    }

    @Override
    public int getCount() {
        return photos.size();
    }
}
