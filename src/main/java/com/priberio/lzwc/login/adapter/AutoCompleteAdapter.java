/*
 * Feeds an AutoCompleteTextView from a fixed list of saved logins. The constructor copies the
 * history into the shown list. The Filter builds a new list on its worker thread, and
 * publishResults swaps it in on the main thread before it notifies the view. getView and getItem
 * read only the shown list, and choosing a row puts that row's username into the text field
 * through convertResultToString.
 */
package com.priberio.lzwc.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.priberio.lzwc.login.pojo.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of the login name field: the login history, filtered by what the user typed
 * (an empty filter shows the whole history).
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    /**
     * Kept as passed and never changed here, and each filtering pass scans all of it.
     */
    private final List<LoginUserInfo> history;
    /**
     * Each filter result replaces this list instead of editing it, so the view always sees a whole
     * list at once.
     */
    private List<LoginUserInfo> shown;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter filter;

    public AutoCompleteAdapter(Context context, List<LoginUserInfo> history) {
        this.context = context;
        this.history = history;
        this.shown = new ArrayList<>(history);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public LoginUserInfo getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown list, so they change after each filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused when one is given. The platform's one-line drop-down layout
            // is a single TextView, and the cast below depends on that.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).username);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    List<LoginUserInfo> list = new ArrayList<>();
                    for (LoginUserInfo info : history) {
                        // The prefix match is case-sensitive, and a null prefix keeps every entry.
                        // For prefix "13", the names "1380" and "13" stay and "0138" is dropped.
                        if (prefix == null || info.username.startsWith(prefix.toString())) {
                            list.add(info);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread, so replacing the list here does not race with
                    // getView.
                    shown = (List<LoginUserInfo>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((LoginUserInfo) resultValue).username;
                }
            };
        }
        return filter;
    }
}
