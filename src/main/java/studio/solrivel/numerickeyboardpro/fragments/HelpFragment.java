/*
 * Shows the help screen as a swipeable pager of help pages with a tab strip linked to it.
 * onCreateView inflates the layout, gives the pager an adapter built on this fragment's child
 * fragment manager, and then binds the tab strip to that pager. The pager must have its adapter
 * before the tab strip is bound so the tabs match the pages.
 */
package studio.solrivel.numerickeyboardpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import studio.solrivel.numerickeyboardpro.R;
import studio.solrivel.numerickeyboardpro.fragments.helppages.HelpPagesAdapter;

public class HelpFragment extends Fragment {

    // Supplies the help pages shown in the pager.
    HelpPagesAdapter helpPagesAdapter;
    ViewPager viewPager;

    public HelpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        viewPager = rootView.findViewById(R.id.pager);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one, so their lifecycle follows this fragment.
        helpPagesAdapter = new HelpPagesAdapter(getChildFragmentManager());
        viewPager.setAdapter(helpPagesAdapter);
        TabLayout tabLayout = rootView.findViewById(R.id.tabDots);
        // Builds one tab per adapter page and keeps tab selection and pager position in step in
        // both directions.
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }
}
