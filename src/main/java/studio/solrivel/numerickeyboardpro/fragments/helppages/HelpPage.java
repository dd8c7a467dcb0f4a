/*
 * Shows one help page, choosing its layout from a page number stored in the fragment arguments.
 * newInstance stores the number, onCreate turns it into a layout id, and onCreateView inflates
 * that layout. Because the number lives in the arguments bundle, a page the system recreates gets
 * the same layout again.
 */
package studio.solrivel.numerickeyboardpro.fragments.helppages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import studio.solrivel.numerickeyboardpro.R;

public class HelpPage extends Fragment {
    public static final String PAGE = "page";

    /**
     * Stays 0 until onCreate maps a page number.
     */
    int layoutId;

    public static HelpPage newInstance(int page) {
        HelpPage helpPage = new HelpPage();

        // The bundle is sized for its single entry.
        Bundle args = new Bundle(1);
        args.putInt(PAGE, page);
        helpPage.setArguments(args);

        return helpPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, layoutId keeps its default of 0.
        if (getArguments() != null) {
            int page = getArguments().getInt(PAGE);
            layoutId = getLayoutId(page);
        }
    }

    /**
     * Maps pages 1 to 3 to their layouts; for example pager position 0 becomes page 1 and then
     * help_first_page. Any other number gives 0.
     */
    private int getLayoutId(int pageNumber) {
        switch (pageNumber) {
            case 1:
                return R.layout.help_first_page;
            case 2:
                return R.layout.help_second_page;
            case 3:
                return R.layout.help_third_page;
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }
}
