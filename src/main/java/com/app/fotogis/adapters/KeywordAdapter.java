/*
 * Shows keywords in a RecyclerView with live text filtering and tap callbacks. setData keeps the
 * caller's list as the shown list and copies its items into a backup list. filter empties the
 * shown list and refills it from that backup, so setData must run before filter. Each row's text
 * view reports taps to the OnKeywordClickListener.
 */
package com.app.fotogis.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.fotogis.R;
import com.app.fotogis.interfaces.OnKeywordClickListener;
import com.app.fotogis.model.Keyword;

import java.util.ArrayList;
import java.util.List;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.ViewHolder> {

    /**
     * The displayed list. It is the same object passed to setData, so filtering also changes the
     * caller's list.
     */
    private List<Keyword> keywordList;
    /**
     * Holds every keyword from the last setData; each filter run draws from it.
     */
    private List<Keyword> keywordListCopy;
    private OnKeywordClickListener onKeywordClickListener;


    public KeywordAdapter(OnKeywordClickListener onKeywordClickListener) {
        this.onKeywordClickListener = onKeywordClickListener;
    }

    /**
     * Null input becomes an empty list. Returns the list now shown.
     */
    public List<Keyword> setData(List<Keyword> keywords){
        if(keywords == null) {
            keywords = new ArrayList<>();
        }
        if(keywordListCopy == null) {
            keywordListCopy = new ArrayList<>();
        }
        this.keywordList = keywords;
        if(keywordListCopy != null) {
            keywordListCopy.clear();
            keywordListCopy.addAll(keywordList);
        }
        notifyDataSetChanged();
        return keywordList;
    }

    /**
     * Empties only the backup list and returns it. The shown rows stay until the next setData or
     * filter, and a later filter then has nothing to restore.
     */
    public List<Keyword> clearData(){
        keywordListCopy.clear();
        return keywordListCopy;
    }

    @Override
    public KeywordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_keyword_list, parent, false);

        return new KeywordAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KeywordAdapter.ViewHolder holder, int position) {
        // Binds nothing while no data is set or for a position past the end of the shown list.
        if(keywordList != null && keywordList.size() > position) {
            holder.bind(keywordList.get(position), onKeywordClickListener);
            holder.keywordTextView.setText(keywordList.get(position).getValue());
            holder.keywordTextView.requestFocus();
        }
    }

    @Override
    public int getItemCount() {

        if(keywordList != null)
            return keywordList.size();
        else
            return 0;
    }

    /**
     * Matching ignores case and uses only the last whitespace-separated term; for example, "red
     * Car" keeps keywords containing "car". A string of only whitespace splits into no terms, so
     * the index is -1 and nothing is kept.
     */
    public void filter(String filterString){
        keywordList.clear();
        if (filterString.isEmpty()) {
            keywordList.addAll(keywordListCopy);
        }
        else {
            String[] mSearchTerms = filterString.toLowerCase().split("\\s+");
            int index = mSearchTerms.length - 1;
            for (Keyword keyword : keywordListCopy) {
                if (index >= 0 && index < mSearchTerms.length && keyword.getValue().toLowerCase().contains(mSearchTerms[index]))
                    keywordList.add(keyword);

            }
        }
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public TextView keywordTextView;

        public ViewHolder(View view) {
            super(view);

            root = view;

            this.keywordTextView = (TextView) view.findViewById(R.id.cell_keyword_textview);

        }

        /**
         * The tap listener is set on the text view, not on the root view.
         */
        public void bind(final Keyword keyword, final OnKeywordClickListener listener){
            this.keywordTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onKeywordClick(keyword);
                }
            });
        }
    }
}
