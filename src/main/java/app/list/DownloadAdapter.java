/*
 * Lists download tasks in two sections, those in progress and those finished, each headed by a
 * title row while downloads are in progress. downloadingTasks and finishedTasks hold all tasks.
 * tasksByStatus holds what is shown: either those same two lists or copies filtered by MIME
 * category, and count, view type and task lookup all read from it. Each bound task row registers a
 * listener on the task's download controller; it rebinds the row on progress and, on completion,
 * moves the task into finishedTasks. Until setTasks or setFilter fills tasksByStatus, nothing is
 * shown.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.DownloadViewHolder;
import app.adapter.TitleViewHolder;
import app.browser.MimeTypeUtil;
import app.model.DownloadRecord;
import app.download.DownloadManager2;
import app.listener.ItemClickListener;
import app.resids.LayoutIds;
import app.download.service.DownloadController;
import app.task.TaskListener;
import util.AppConfig;
import app.util.ListUtils;

public class DownloadAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private final LayoutInflater inflater;
    private List downloadingTasks;
    private List finishedTasks;
    private ItemClickListener clickListener;
    private String tag;
    /**
     * Maps the downloading and finished keys to the lists being shown. It is empty until setTasks
     * or setFilter runs, and clearTasks empties it again.
     */
    private Map tasksByStatus;
    /**
     * Category to show, or "all" for every task; compared with the result of
     * MimeTypeUtil.getCategory.
     */
    public String filter = "all";
    private final String downloadingKey = "DOWNLOADING";
    private final String finishedKey = "FINISHED";
    private boolean selectable = false;
    /**
     * Shared selection list handed to each task row at bind; null until setSelectedItems is
     * called.
     */
    private ArrayList selectedItems = null;

    public DownloadAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        downloadingTasks = new ArrayList();
        finishedTasks = new ArrayList();
        tasksByStatus = new HashMap(2);
    }

    /**
     * Counts shown tasks without the title rows; for example, 2 downloading and 3 finished give 5.
     */
    public int getTaskCount() {
        int count1 = ListUtils.size((Collection) tasksByStatus.get(downloadingKey));
        int count2 = ListUtils.size((Collection) tasksByStatus.get(finishedKey));
        return count1+count2;
    }

    public List getDownloadingTasks() {
        return downloadingTasks;
    }

    public int getItemCount() {
        int count1 = ListUtils.size((Collection) tasksByStatus.get(downloadingKey));
        int count2 = ListUtils.size((Collection) tasksByStatus.get(finishedKey));
        // section titles are only shown while there are downloading tasks
        if (count1 != 0) {
            count1++;
            if (count2 != 0) {
                count2++;
            }
        }
        // Example: 2 downloading and 3 finished give 3 + 4 = 7 rows, while 0 downloading and 3
        // finished give 3 rows and no title.
        return count1+count2;
    }

    /**
     * Layout for 2 downloading and 3 finished: position 0 is title type 0, positions 1 and 2 are
     * tasks, position 3 is title type 1 (downloading size + 1), and positions 4 to 6 are tasks.
     * Task rows return 999, and with no downloads every row is 999.
     */
    public int getItemViewType(int position) {
        if (!ListUtils.isEmpty((Collection) tasksByStatus.get(downloadingKey))) {
            if (position == 0) {    //标题
                return 0;
            }
            if (!ListUtils.isEmpty((Collection) tasksByStatus.get(finishedKey))) {
                if (position == ListUtils.size((Collection) tasksByStatus.get(downloadingKey))+1) {   //标题
                    return 1;
                }
            }
        }
        return 999;
    }

    public List getFinishedTasks() {
        return finishedTasks;
    }

    /**
     * Maps an adapter position to a task by skipping title rows. With 2 downloading and 3
     * finished, position 1 gives downloading index 0 and position 4 gives finished index 4 - 2 - 2
     * = 0. Title and out-of-range positions make get throw; the exception is caught and null is
     * returned, as it is when both sections are empty.
     */
    public DownloadRecord getTask(int position) {
        try {
            int count1 = ListUtils.size((Collection) tasksByStatus.get(downloadingKey));
            int count2 = ListUtils.size((Collection) tasksByStatus.get(finishedKey));
            if (count1 > 0) {
                if (count2 > 0) {   //同时存在两类时
                    if (position >= count1 + 1) {   //已完成类
                        if (tasksByStatus.get(finishedKey) != null) {
                            return (DownloadRecord) ((List) tasksByStatus.get(finishedKey)).get(position - count1 - 2);
                        }
                    } else { //下载中类
                        if (tasksByStatus.get(downloadingKey) != null) {
                            return (DownloadRecord) ((List) tasksByStatus.get(downloadingKey)).get(position - 1);
                        }
                    }
                } else {    //只有下载类
                    if (tasksByStatus.get(downloadingKey) != null) {
                        return (DownloadRecord) ((List) tasksByStatus.get(downloadingKey)).get(position - 1);
                    }
                }
            } else {
                if (count2 > 0) {   //只有已完成类
                    if (tasksByStatus.get(finishedKey) != null) {
                        return (DownloadRecord) ((List) tasksByStatus.get(finishedKey)).get(position);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Returns a new list of the shown tasks, downloading first; with a filter set it holds only
     * the matching ones.
     */
    public List getAllTasks() {
        List tasks = new ArrayList();
        List list1 = (List) tasksByStatus.get(downloadingKey);
        if (!ListUtils.isEmpty(list1)) {
            tasks.addAll(list1);
        }
        List list2 = (List) tasksByStatus.get(finishedKey);
        if (!ListUtils.isEmpty(list2)) {
            tasks.addAll(list2);
        }
        return tasks;
    }

    /**
     * Under "all" the shown lists are the master lists themselves. Otherwise they are new lists of
     * tasks whose extra, cast to ProgressExtra1, has a MIME type in the chosen category. Edits
     * made only to the master lists, as in onFileComplete, reach these copies after the next
     * setFilter or setTasks.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        tasksByStatus.clear();
        if ("all".equals(this.filter)) {
            tasksByStatus.put(downloadingKey, downloadingTasks);
            tasksByStatus.put(finishedKey, finishedTasks);
        } else {    //分类筛选
            List list1 = new ArrayList();
            for (DownloadRecord task : (List<DownloadRecord>)downloadingTasks) {
                String category = MimeTypeUtil.getCategory(((ProgressExtra1) task.extra).mMimeType);
                if (this.filter.equals(category)) {
                    list1.add(task);
                }
            }
            List list2 = new ArrayList();
            for (DownloadRecord task : (List<DownloadRecord>)finishedTasks) {
                String category = MimeTypeUtil.getCategory(((ProgressExtra1) task.extra).mMimeType);
                if (this.filter.equals(category)) {
                    list2.add(task);
                }
            }
            tasksByStatus.put(downloadingKey, list1);
            tasksByStatus.put(finishedKey, list2);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the task from the master lists and from the shown lists; under "all" these are the
     * same objects, so the second removal finds nothing.
     */
    public void removeTask(DownloadRecord task) {
        downloadingTasks.remove(task);
        finishedTasks.remove(task);
        if (!ListUtils.isEmpty((Collection) tasksByStatus.get(downloadingKey))) {
            ((List) tasksByStatus.get(downloadingKey)).remove(task);
        }
        if (!ListUtils.isEmpty((Collection) tasksByStatus.get(finishedKey))) {
            ((List) tasksByStatus.get(finishedKey)).remove(task);
        }
        notifyDataSetChanged();
    }

    /**
     * Clearing the map leaves nothing shown, even under "all", until setTasks or setFilter runs
     * again.
     */
    public void clearTasks() {
        downloadingTasks.clear();
        finishedTasks.clear();
        tasksByStatus.clear();
        notifyDataSetChanged();
    }

    public void removeTasks(List tasks) {
        downloadingTasks.removeAll(tasks);
        finishedTasks.removeAll(tasks);
        if (!ListUtils.isEmpty((Collection) tasksByStatus.get(downloadingKey))) {
            ((List) tasksByStatus.get(downloadingKey)).removeAll(tasks);
        }
        if (!ListUtils.isEmpty((Collection) tasksByStatus.get(finishedKey))) {
            ((List) tasksByStatus.get(finishedKey)).removeAll(tasks);
        }
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Adopts both lists by reference and rebuilds tasksByStatus under the current filter, using
     * the same rule as setFilter.
     */
    public void setTasks(List downloadingTasks, List finishedTasks) {
        this.downloadingTasks = downloadingTasks;
        this.finishedTasks = finishedTasks;
        tasksByStatus.clear();
        if ("all".equals(this.filter)) {
            tasksByStatus.put(downloadingKey, this.downloadingTasks);
            tasksByStatus.put(finishedKey, this.finishedTasks);
        } else {    //分类筛选
            List list1 = new ArrayList();
            for (DownloadRecord task : (List<DownloadRecord>)this.downloadingTasks) {
                String category = MimeTypeUtil.getCategory(((ProgressExtra1) task.extra).mMimeType);
                if (this.filter.equals(category)) {
                    list1.add(task);
                }
            }
            List list2 = new ArrayList();
            for (DownloadRecord task : (List<DownloadRecord>)this.finishedTasks) {
                String category = MimeTypeUtil.getCategory(((ProgressExtra1) task.extra).mMimeType);
                if (this.filter.equals(category)) {
                    list2.add(task);
                }
            }
            tasksByStatus.put(downloadingKey, list1);
            tasksByStatus.put(finishedKey, list2);
        }
        notifyDataSetChanged();
    }


    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSelectedItems(ArrayList selectedItems) {
        this.selectedItems = selectedItems;
    }

    private static class DownloadTaskListener extends TaskListener {
        /**
         * The adapter and holder are held weakly, so a listener still registered on a controller
         * does not keep them from being collected; each callback checks for null.
         */
        private final WeakReference adapterRef;
        private final WeakReference holderRef;

        DownloadTaskListener(String tag, DownloadAdapter adapter, DownloadViewHolder holder) {
            super(tag);
            adapterRef = new WeakReference(adapter);
            holderRef = new WeakReference(holder);
        }

        /**
         * Replaces the entry in downloadingTasks whose hashCode matches the task's with the
         * updated task; if several match, the last one is replaced. No match leaves the list
         * unchanged, and any exception is ignored.
         */
        private void refreshTask(DownloadRecord task) {
            try {
                DownloadAdapter adapter = (DownloadAdapter) adapterRef.get();
                if (adapter != null) {
                    int flag = -1;
                    for (int i=0;i<adapter.getDownloadingTasks().size();i++) {
                        DownloadRecord temp = (DownloadRecord) adapter.getDownloadingTasks().get(i);
                        if (task.hashCode() == temp.hashCode()) {
                            flag = i;
                        }
                    }

                    if (flag != -1) {
                        adapter.getDownloadingTasks().set(flag, task);
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onProgress(DownloadRecord task) {
            DownloadViewHolder holder = (DownloadViewHolder) holderRef.get();
            // Holders are recycled, so the row is rebound only while it still shows this task.
            if ((holder != null) && task.equals(holder.task)) {
                holder.bind(task);
                refreshTask(task);
            }
        }

        @Override
        public void onError(DownloadRecord task) {
            if (task.error != null) {
                AppConfig.log("DownloadLog", "文件下载报错" + task.error);
            }
            DownloadViewHolder holder = (DownloadViewHolder) holderRef.get();
            if ((holder != null) && task.equals(holder.task)) {
                holder.bind(task);
                refreshTask(task);
            }
        }

        @Override
        public void onPause(DownloadRecord task) {
            // A pause rebinds the row the same way as progress.
            onProgress(task);
        }

        private void onFinish(DownloadRecord task) {
            DownloadViewHolder holder = (DownloadViewHolder) holderRef.get();
            if ((holder != null) && task.equals(holder.task)) {
                holder.bind(task);
                refreshTask(task);
            }
        }

        @Override
        public void onStart(DownloadRecord task) {

        }

        @Override
        public void onFinish(Object data, DownloadRecord task) {
            onFinish(task);
            onFileComplete((File) data, task);
        }

        /**
         * Moves the task to finishedTasks. It goes before the first entry whose timestamp is not
         * later than its own. Example: 50, 30, 10 plus 40 gives index 1, so the list becomes 50,
         * 40, 30, 10. If no entry qualifies, including when the list is empty, it goes last.
         */
        public void onFileComplete(File file, DownloadRecord task) {
            DownloadAdapter adapter = (DownloadAdapter) adapterRef.get();
            if (adapter != null) {
                adapter.downloadingTasks.remove(task);
                int index = adapter.finishedTasks.size();
                for (int i = 0; i < adapter.finishedTasks.size(); i++) {
                    if (task.date >= ((DownloadRecord) adapter.finishedTasks.get(i)).date) {
                        index = i;
                        break;
                    }
                }
                adapter.finishedTasks.add(index, task);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DownloadViewHolder) {
            DownloadViewHolder dHolder = (DownloadViewHolder) holder;
            DownloadRecord task = getTask(position);
            if (task != null) {
                // A listener is added only when DownloadManager2 has a controller for the task's
                // tag, and each bind adds a new one.
                DownloadController controller = DownloadManager2.getInstance().getController(task.tag);
                if (controller != null) {
                    controller.addListener(new DownloadTaskListener(task.tag, this, dHolder));
                }
                dHolder.setKeyword(task.tag);
                dHolder.setSelectionMode(selectable);
                dHolder.setSelectedTasks(selectedItems);
                dHolder.bind(task);
                // The adapter-wide tag from setTag is used here for name highlighting.
                dHolder.highlightName(tag);
            }
        }
        if (holder instanceof TitleViewHolder) {
            final TitleViewHolder tHolder = (TitleViewHolder) holder;
            tHolder.bindTitle();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 1 are the two section titles and the holder keeps the type; anything else,
        // which getItemViewType gives as 999, is a task row.
        if (viewType == 0 || viewType == 1) {
            View view = inflater.inflate(LayoutIds.titleEntrySimple, parent, false);
            return new TitleViewHolder(view, viewType);
        } else {
            View v = inflater.inflate(LayoutIds.downloadEntryFull, parent, false);
            return new DownloadViewHolder(activity, v, clickListener);
        }
    }
}
