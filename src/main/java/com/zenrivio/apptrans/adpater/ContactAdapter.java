/*
 * Draws contact_item rows for a ListView through SimpleAdapter, reusing convertView across rows.
 * Each row's position is kept in the view's tag, so the shared click listener and the long-press
 * lambda, both set once per new view, report the current row to CallBack. letter computes the
 * index letter of a row and of the row before it, and a header stays visible only where the letter
 * changes. changeToSelect shows or hides the check boxes on all rows.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.base.SimpleAdapter;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.widget.CheckBox;

import java.util.List;

/**
 * Contact rows sorted by spelling, each with its index letter ('#' outside A-Z); the letter
 * header shows above the first row of a letter. Taps and long presses go to the screen.
 */
public class ContactAdapter extends SimpleAdapter<ContactBean> {
    private final CallBack callBack;
    /**
     * False by default; when true every row shows its check box.
     */
    private boolean select;

    public interface CallBack {
        boolean onLongCLick(int position);

        void onItemClick(int position);
    }

    public ContactAdapter(Context context, List<ContactBean> data, CallBack callBack) {
        super(context, data);
        this.callBack = callBack;
    }

    public void changeToSelect(boolean select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
            // The adapter itself is the click listener; onClick reads the position tag set at the
            // end of getView.
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(v -> callBack.onLongCLick((int) v.getTag()));
        }
        ContactBean bean = getItem(position);
        String letter = letter(bean);
        TextView title = convertView.findViewById(R.id.title);
        // Hidden headers keep their letter: the screen reads it from the top row while scrolling.
        title.setText(letter);
        // Position 0 always shows its header; e.g. rows with letters A, A, B show headers on rows
        // 0 and 2 only.
        title.setVisibility(position > 0 && letter.equals(letter(getItem(position - 1))) ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.name)).setText(bean.getDisplayname().getValue());
        CheckBox checkBox = convertView.findViewById(R.id.check_box);
        checkBox.setVisibility(select ? View.VISIBLE : View.GONE);
        checkBox.setChecked(bean.isSelect());
        // Set on every bind, because a recycled view would otherwise report the position of the
        // row it showed before.
        convertView.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        callBack.onItemClick((int) v.getTag());
    }

    private static String letter(ContactBean bean) {
        String spell = StringUtils.getFirstSpell(bean.getDisplayname().getValue());
        // An empty spelling gives '#', and so does any first character outside upper-case A-Z;
        // e.g. a spelling starting with lower-case 'z' yields '#'.
        char first = spell.isEmpty() ? '#' : spell.charAt(0);
        return String.valueOf(first < 'A' || first > 'Z' ? '#' : first);
    }
}
