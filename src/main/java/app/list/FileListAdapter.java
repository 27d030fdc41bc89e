/*
 * Binds a list of File objects to file rows. Each row gets the current edit mode, the shared
 * selection list and the search keyword at bind time.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FileViewHolder;
import app.listener.ItemClickListener;
import app.res.value.LayoutRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private boolean editMode = false;
    private List files;
    private final LayoutInflater inflater;
    private String keyword;
    private ItemClickListener listener;
    private ArrayList selectedFiles = null;

    public FileListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public List getFiles() {
        return this.files;
    }

    /**
     * State is pushed into the holder before bind, so a recycled row always reflects the mode and
     * selection current when it is rebound.
     */
    public void bindFile(FileViewHolder vh, int position) {
        vh.setSelectionMode(editMode);
        vh.setSelectedFiles(selectedFiles);
        vh.bind((File) files.get(position), keyword);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutRes.itemFile, parent, false);
        // The listener is captured when a holder is created, so setListener must run before rows
        // are created for it to reach them.
        return new FileViewHolder(activity, view, listener);
    }

    /**
     * Stores the reference only; nothing here notifies the RecyclerView, so a refresh must be
     * requested separately.
     */
    public void setFiles(List f) {
        this.files = f;
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty.
        return files == null ? 0 : files.size();
    }

    public void setEditMode(boolean edit) {
        this.editMode = edit;
    }

    public void setListener(ItemClickListener l) {
        this.listener = l;
    }

    public void setKeyword(String k) {
        this.keyword = k;
    }

    public void setSelectedFiles(ArrayList f) {
        this.selectedFiles = f;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFile((FileViewHolder) holder, position);
    }
}
