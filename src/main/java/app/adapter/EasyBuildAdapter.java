package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;

import java.util.ArrayList;

import app.model.SearchResult;

/**
 * Passages of a station in sections. Rows are SearchResult objects: count 1 is a section header
 * that pins, count 0 a passage, and count doubles as the view type. A passage row's endIndex is its
 * index in the flat list of all sections' passages, in order.
 */
public class EasyBuildAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public final String tag = getClass().getSimpleName();
    public Context context;
    public Listener listener;
    public ArrayList titles;
    public ArrayList passages;

    /**
     * Marks the screen that hosts the list; passage clicks reach it through the list's item click.
     */
    public interface Listener {
    }

    public EasyBuildAdapter(Context context, int resource, Listener listener) {
        super(context, resource);
        this.context = context;
        this.listener = listener;
        this.passages = new ArrayList();
    }

    /**
     * sections holds one list of passages per section; titles one title per section.
     */
    @SuppressWarnings("unchecked")
    public void setItems(ArrayList sections, ArrayList titles) {
        this.titles = titles;
        this.passages = new ArrayList();
        clear();
        for (int i = 0; i < sections.size(); i++) {
            ArrayList section = (ArrayList) sections.get(i);
            SearchResult header = new SearchResult(1);
            header.startIndex = i;
            header.setItems(section);
            add(header);

            for (int j = 0; j < section.size(); j++) {
                SearchResult row = new SearchResult(0);
                row.startIndex = i;
                row.endIndex = passages.size();
                passages.add(section.get(j));
                add(row);
            }
        }
        notifyDataSetInvalidated();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ((SearchResult) getItem(position)).count;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchResult result = (SearchResult) getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (result.count == 1) {
            view = inflater.inflate(R.layout.activity_handi_find_list_item_section, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(String.valueOf(titles.get(result.startIndex)));
            view.findViewById(R.id.tv_name).setVisibility(View.GONE);
            return view;
        }

        view = inflater.inflate(R.layout.activity_handi_list_item, null);
        ((TextView) view.findViewById(R.id.tv_detail)).setText(String.valueOf(passages.get(result.endIndex)));
        return view;
    }
}
