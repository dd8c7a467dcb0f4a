package studio.solrivel.numerickeyboardpro.fragments.helppages;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A simple pager adapter that represents HelpPage objects, in
 * sequence.
 */
public class HelpPagesAdapter extends FragmentPagerAdapter {

    public HelpPagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Help pages are numbered from 1
        return HelpPage.newInstance(i + 1);
    }

    @Override
    public int getCount() {
        // This count must match the pages HelpPage knows. Positions 0 to 2 become pages 1 to 3.
        return 3;
    }
}
