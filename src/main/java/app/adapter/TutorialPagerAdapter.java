/*
 * Feeds a fragment pager six tutorial pages, one per image id, each a new TutorialFragment given
 * its image and page index.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renbevan.safetykeeper.R;

import app.handicap.TutorialFragment;

public class TutorialPagerAdapter extends FragmentPagerAdapter {
    /**
     * Array order sets page order, and getCount follows its length.
     */
    public int[] imageIds = new int[]{
            R.mipmap.tutorial1,
            R.mipmap.tutorial2,
            R.mipmap.tutorial3,
            R.mipmap.tutorial4,
            R.mipmap.tutorial5,
            R.mipmap.tutorial6
    };

    public TutorialPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        TutorialFragment fragment = new TutorialFragment();
        // The pager asks only for positions below getCount, so the index stays within the array.
        fragment.setImageResId(imageIds[position]);
        fragment.setPageIndex(position);
        return fragment;
    }
}
