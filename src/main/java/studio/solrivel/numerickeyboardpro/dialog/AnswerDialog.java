/*
 * Shows a dialog with no title whose only text is the FAQ answer at the given index. The index
 * goes straight to FaqQuestions.getAnswer, so its valid range is whatever that method accepts.
 */
package studio.solrivel.numerickeyboardpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import studio.solrivel.numerickeyboardpro.R;
import studio.solrivel.numerickeyboardpro.utils.FaqQuestions;

public class AnswerDialog extends Dialog {
    public AnswerDialog(Context context, int index) {
        super(context, R.style.TextSizeDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.answer_dialog);
        TextView answerText = findViewById(R.id.answer_text);
        answerText.setText(FaqQuestions.getAnswer(index));
    }
}
