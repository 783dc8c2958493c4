// Stand-in for the cwac MergeAdapter: one ListAdapter made of the added adapters and single views, in
// the order they were added (view types summed, positions mapped, data-set changes passed on).
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter implements SectionIndexer {
    private final List<ListAdapter> mPieces = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    /** Adds one view as a list row that is not enabled (not clickable as a list item). */
    public void addView(View view) {
        mPieces.add(new SingleViewAdapter(view));
        notifyDataSetChanged();
    }

    // ---- position mapping ----

    private ListAdapter pieceAt(int position) {
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece;
            }
            position -= count;
        }
        return null;
    }

    private int localPosition(int position) {
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return position;
            }
            position -= count;
        }
        return -1;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            total += piece.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        ListAdapter piece = pieceAt(position);
        return piece == null ? null : piece.getItem(localPosition(position));
    }

    @Override
    public long getItemId(int position) {
        ListAdapter piece = pieceAt(position);
        return piece == null ? -1 : piece.getItemId(localPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end throws a NullPointerException in this stub, whereas cwac's
        // getView returns null.
        return pieceAt(position).getView(localPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            if (!(piece instanceof SingleViewAdapter)) {
                total += piece.getViewTypeCount();
            }
        }
        return Math.max(1, total);
    }

    /** Types of each adapter are offset by the types of the adapters before it; single views are never recycled. */
    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                // Single views get IGNORE_ITEM_VIEW_TYPE in this stub and add nothing to
                // getViewTypeCount; cwac gives each added view its own view type and counts those
                // types.
                if (piece instanceof SingleViewAdapter) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                int type = piece.getItemViewType(position);
                return type < 0 ? type : offset + type;
            }
            position -= count;
            if (!(piece instanceof SingleViewAdapter)) {
                offset += piece.getViewTypeCount();
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListAdapter piece = pieceAt(position);
        return piece != null && piece.isEnabled(localPosition(position));
    }

    // ---- sections: those of the added adapters that are SectionIndexers, in order ----

    @Override
    public Object[] getSections() {
        List<Object> sections = new ArrayList<>();
        for (ListAdapter piece : mPieces) {
            if (piece instanceof SectionIndexer) {
                Object[] own = ((SectionIndexer) piece).getSections();
                if (own != null) {
                    for (Object section : own) {
                        sections.add(section);
                    }
                }
            }
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        int start = 0;
        for (ListAdapter piece : mPieces) {
            if (piece instanceof SectionIndexer) {
                SectionIndexer indexer = (SectionIndexer) piece;
                Object[] own = indexer.getSections();
                int n = own == null ? 0 : own.length;
                if (section < n) {
                    return start + indexer.getPositionForSection(section);
                }
                section -= n;
            }
            start += piece.getCount();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int sectionsBefore = 0;
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            SectionIndexer indexer = piece instanceof SectionIndexer ? (SectionIndexer) piece : null;
            if (position < count) {
                return indexer == null ? Math.max(0, sectionsBefore - 1)
                        : sectionsBefore + indexer.getSectionForPosition(position);
            }
            position -= count;
            if (indexer != null && indexer.getSections() != null) {
                sectionsBefore += indexer.getSections().length;
            }
        }
        return Math.max(0, sectionsBefore - 1);
    }

    private static final class SingleViewAdapter extends BaseAdapter {
        private final View mView;

        SingleViewAdapter(View view) {
            mView = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return mView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mView;
        }
    }
}
