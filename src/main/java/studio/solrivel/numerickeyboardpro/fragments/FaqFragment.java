/*
 * Shows the FAQ questions in a plain list, and a tap opens an AnswerDialog for the question at the
 * tapped position.
 */
package studio.solrivel.numerickeyboardpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import studio.solrivel.numerickeyboardpro.R;
import studio.solrivel.numerickeyboardpro.dialog.AnswerDialog;
import studio.solrivel.numerickeyboardpro.utils.FaqQuestions;

/**
 * Lists the frequently asked questions; a tap shows the answer to that question.
 */
public class FaqFragment extends Fragment {

    /**
     * A public no-argument constructor lets the framework recreate the fragment on its own.
     */
    public FaqFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be a ListView, or this cast throws.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_faq, container, false);
        // Uses the stock single-line row, showing each question's string value.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                FaqQuestions.getAllQuestions()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the declaration order, which is also each question's value.
                new AnswerDialog(getContext(), position).show();
            }
        });
        return listView;
    }
}
