/*
 * Shows help entries as rows that expand and collapse. The questions and answers arrays are read
 * in parallel by position. Each bound row starts collapsed with its checkbox cleared, and a tap
 * anywhere on the row calls the holder's toggle to flip the checkbox and show or hide the answer
 * panel.
 */
package com.lansavik.onelocker.help;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lansavik.onelocker.R;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * answers must be at least as long as questions, because getItemCount counts questions while
     * onBindViewHolder reads answers at the same index.
     */
    public String[] questions;
    public String[] answers;

    public HelpAdapter(Context context, String[] questions,String[] answers){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new HelpViewHolder(inflater.inflate(R.layout.item_help,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(final HelpViewHolder holder, int i) {
        holder.questionView.setText(questions[i]);
        holder.answerView.setText(answers[i]);
        // Resets the expanded state on every bind because recycled holders keep the previous row's
        // checkbox and panel visibility, so a row scrolled away and back returns collapsed.
        holder.checkBox.setChecked(false);
        holder.hideLayout.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.toggle();
            }
        });
    }




    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id stays tied to an entry only while the arrays keep
        // their order.
        return position;
    }

    @Override
    public int getItemCount() {
        return questions.length;
    }

    class HelpViewHolder extends RecyclerView.ViewHolder{

        public TextView questionView;
        public CheckBox checkBox;
        public TextView answerView;
        private View hideLayout;

        public HelpViewHolder(View itemView) {
            super(itemView);
            questionView = (TextView) itemView.findViewById(R.id.question_tv);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            answerView = (TextView) itemView.findViewById(R.id.answer_tv);
            hideLayout = itemView.findViewById(R.id.hide_layout);
        }

        public boolean toggle() {
            checkBox.setChecked(!checkBox.isChecked());
            // The visibility is read from the checkbox after the flip: an unchecked box becomes
            // checked, the panel turns VISIBLE and toggle returns true.
            hideLayout.setVisibility(!(checkBox.isChecked()) ? View.GONE : View.VISIBLE);
            return checkBox.isChecked();
        }
    }
}
