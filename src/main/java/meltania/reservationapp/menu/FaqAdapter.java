/*
 * Binds parallel lists of questions and answers to list rows by position, and each answer starts
 * hidden. A tap on a row toggles only that row's answer view, which was captured when the row was
 * bound.
 */
package meltania.reservationapp.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import meltania.reservationapp.R;

// Lists the questions; a tap on a question shows or hides its answer.
public class FaqAdapter extends BaseAdapter {
    Context context;
    List<String> questions, answers;

    public FaqAdapter(Context context, List<String> questions, List<String> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.faq_list_item, parent, false);
        }
        final TextView answer = (TextView) convertView.findViewById(R.id.answer_txt);
        ((TextView) convertView.findViewById(R.id.question_txt)).setText(questions.get(position));
        answer.setText(answers.get(position));
        // Hiding the answer on every bind resets a recycled row, so an answer opened in one row
        // never shows under another question after scrolling. As a result, an opened answer closes
        // once its row scrolls off and back.
        answer.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return convertView;
    }
}
