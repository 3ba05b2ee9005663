/*
 * Hot words are fetched once per created view by an async GET. The history is reread from
 * SearchDao on every resume and after clearing. Both lists are filled by addWord, which inflates
 * one TextView per word and passes a tap to the host's doSearch, so the fragment must sit in a
 * SearchList.
 */
package com.dralerex.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.db.dao.SearchDao;
import com.dralerex.app.http.IHttpCallback;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.model.HotWordItem;
import com.dralerex.app.model.HotWordReturnData;
import com.dralerex.app.ui.list.SearchList;
import com.dralerex.app.utils.Constants;

import java.util.List;

/**
 * First tab of SearchList: the server's hot words and the search history, newest first, with a
 * button that clears it. A tap on a word searches it.
 */
public class SearchHintFragment extends Fragment {
    private ViewGroup mHotWords;
    private ViewGroup mHistory;
    private View mClearHistory;
    private SearchDao mSearchDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_hint_fragment, container, false);
        mHotWords = (ViewGroup) view.findViewById(R.id.hotWords);
        mHistory = (ViewGroup) view.findViewById(R.id.historyList);
        mClearHistory = view.findViewById(R.id.btnClearHistory);
        // The DAO is built per created view, with the host activity as its context.
        mSearchDao = new SearchDao(getActivity());
        mClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showHistory runs right after clearing so the emptied list shows at once.
                mSearchDao.clearHis();
                showHistory();
            }
        });
        // Unlike the history, hot words load only when the view is created, not on resume.
        loadHotWords();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search made from the result screen is shown when the user comes back.
        showHistory();
    }

    private void loadHotWords() {
        Request request = RequestBuilder.createRequest(getActivity(), Constants.URL.getHost() + "/xue/api/search/hotword");
        request.asyncGet(new TypeToken<HotWordReturnData>() {
        }, new IHttpCallback<HotWordReturnData>() {
            @Override
            public void onResponse(HotWordReturnData data) {
                // The answer can arrive after the fragment has left its activity; getActivity() is
                // then null and addWord could not inflate, so the result is dropped. A failed or
                // empty answer keeps the words already shown.
                if (data.success && data.data != null && getActivity() != null) {
                    mHotWords.removeAllViews();
                    for (HotWordItem item : data.data) {
                        addWord(mHotWords, item.word);
                    }
                }
            }

            // A failed request leaves the hot word area as it is and shows no message.
            @Override
            public void onError(RequestError error) {
            }
        });
    }

    private void showHistory() {
        // Clearing first keeps repeated resumes from adding the same history twice.
        mHistory.removeAllViews();
        List<String> history = mSearchDao.getSearchHistory();
        if (history != null) {
            for (String text : history) {
                addWord(mHistory, text);
            }
        }
        // The clear button is hidden only when the DAO returns null; an empty list leaves it
        // visible.
        mClearHistory.setVisibility(history == null ? View.GONE : View.VISIBLE);
    }

    private void addWord(ViewGroup parent, final String word) {
        // Inflating against the parent without attaching gives the item the parent's layout
        // params; addView attaches it below.
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.search_word_item, parent, false);
        textView.setText(word);
        textView.setOnClickListener(new View.OnClickListener() {
            // The tap casts the host activity to SearchList and runs the search there.
            @Override
            public void onClick(View v) {
                ((SearchList) getActivity()).doSearch(word);
            }
        });
        parent.addView(textView);
    }
}
