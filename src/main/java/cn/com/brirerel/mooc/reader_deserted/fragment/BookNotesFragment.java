package cn.com.brirerel.mooc.reader_deserted.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.R;

/**
 * The notes tab of the reading settings: the reader keeps no notes, so it says there are none.
 */
public class BookNotesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_notes, container, false);
    }
}
