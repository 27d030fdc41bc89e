/*
 * Presents a bottom-docked dialog listing downloadable files, where each row can be played or
 * downloaded on its own, or checked for a batch download in edit mode. The shared state is the
 * editMode flag and the selectedFiles list: setEditMode() redraws the header, the bottom bar and,
 * through notifyDataSetChanged(), every row from them, and each view holder adds to and removes
 * from that same list object. Tapping select-all or the action text enters edit mode, and the
 * select icon leaves it. The bottom bar starts the batch download or simply closes the dialog. The
 * Context passed in must be an Activity, since it is cast to one for the inflater, the permission
 * checks and the downloads.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.BrowserUtils2;
import app.browser.PermissionUtils;
import app.browser.TintDrawables;
import app.download.DownloadHandler;
import app.download.DownloadManager2;
import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.StyleIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.web.util.FileUtils;

import com.android.webviewlib.entity.DownloadFile;
import com.prisario.browser.activity.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.ToastUtil;

import app.model.DownloadRecord;

import weblib.ToastMessages;

public class DownloadSelectDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
   private TextView countText;
   private AppCompatImageView selectIcon;
   private TextView selectAllText;
   private LinearLayout bottomBar;
   private TextView sizeText;
   private TextView actionText;
   private View contentView;
   private DownloadAdapter adapter;

   private final Context context;
   private final AlertDialog dialog;
   private final LayoutInflater inflater;
   private final Window window;
   /**
    * These are the files the dialog offers. They are cast to DownloadFile wherever they are read,
    * and the adapter shows them in list order.
    */
   private final List files;
   /**
    * The selected subset is handed by reference to each view holder, so a row tap changes this
    * same list. The selection is kept when edit mode is left.
    */
   private final List selectedFiles;
   private boolean editMode = false;

   /**
    * The view is built before the dialog exists, so bindViews() sees editMode false and an empty
    * selection. The window gets a light dim and a day or night background; its size and position
    * are set later by updateWindowLayout().
    */
   public DownloadSelectDialog(final Context ctx, final List list) {
      this.context = ctx;
      this.files = list;
      this.selectedFiles = new ArrayList();
      this.inflater = ((Activity)ctx).getLayoutInflater();
      final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setView(this.createView());
      final AlertDialog create = builder.create();
      (this.dialog = create).setOnDismissListener(this);
      final Window window = create.getWindow();
      this.window = window;
      if (window != null) {
         window.setDimAmount(0.18f);
         window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.dialogBackgroundNight : DrawableIds.dialogBackgroundDay);
         window.setWindowAnimations(StyleIds.windowAnimation);
      }
   }

   private View createView() {
      final Context context = this.context;
      final View view = LayoutInflater.from(context).inflate(LayoutIds.downloadSelectDialog, (ViewGroup)null);
      this.contentView = view;
      this.bindViews(view);
      this.applyTheme();
      return this.contentView;
   }

   private void bindViews(final View view) {
      RecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
      recyclerView.setLayoutManager(new LinearLayoutManager(this.context, 1, false));
      this.adapter = new DownloadSelectDialog.DownloadAdapter();
      recyclerView.setAdapter(this.adapter);
      this.countText = view.findViewById(ViewIds.countText);
      TextView textView = this.countText;
      String format = this.context.getString(StringRes.countFormat);
      final List files = this.files;
      // The header shows the total file count; for example, 5 files are formatted with the
      // countFormat string.
      Object[] args = new Object[]{files.size()};
      textView.setText(String.format(format, args));
      this.selectIcon = view.findViewById(ViewIds.selectIcon);
      this.selectIcon.setOnClickListener(this);
      // The dialog starts outside edit mode.
      this.selectIcon.setVisibility(!this.editMode ? View.GONE : View.VISIBLE);
      this.selectAllText = view.findViewById(ViewIds.selectAllText);
      this.selectAllText.setOnClickListener(this);
      TextView selectAllText = this.selectAllText;
      List files2 = this.files;
      // Select-all is hidden when there are zero or one files, but setEditMode(false) later shows
      // it whatever the count.
      selectAllText.setVisibility(files2.size() <= 1 ? View.GONE : View.VISIBLE);
      this.actionText = view.findViewById(ViewIds.actionText);
      this.actionText.setOnClickListener(this);
      TextView actionText = this.actionText;
      int visibility;
      if (!this.editMode) {
         visibility = 8;
      } else {
         visibility = 0;
      }

      actionText.setVisibility(visibility);
      TextView actionText2 = this.actionText;
      int all;
      // Equal sizes, including an empty list with nothing selected, make the label offer
      // deselect-all; for example, 3 of 3 selected gives deselect-all and 2 of 3 gives select-all.
      if (this.selectedFiles.size() == this.files.size()) {
         all = StringRes.deselectAll;
      } else {
         all = StringRes.selectAll;
      }

      actionText2.setText(all);
      this.bottomBar = view.findViewById(ViewIds.bottomBar);
      this.bottomBar.setOnClickListener(this);
      // The bottom bar uses a button background in edit mode and a text background otherwise, and
      // its text colour switches along with it.
      this.bottomBar.setBackground(this.editMode ? BrowserUtils2.createButtonBackground() : BrowserUtils2.createTextBackground());
      this.sizeText = view.findViewById(ViewIds.bottomBarText);
      int color;
      if (this.editMode) {
         color = -1;
      } else {
         color = -7829368;
      }

      this.sizeText.setTextColor(color);
   }

   /**
    * The dialog does not register for configuration changes itself, so the owner must forward them
    * here for the window to resize after rotation.
    */
   public void onConfigurationChanged(final Configuration config) {
      this.updateWindowLayout(config);
   }

   public void applyTheme() {
      ThemeManager.getInstance().applyTheme(this.contentView);
   }

   /**
    * Landscape gets a fixed width from a dimension resource and a 3.5% vertical margin, while
    * portrait gets full width with no margin; the height wraps the content either way. Nothing
    * happens when the dialog has no window.
    */
   public void updateWindowLayout(final Configuration configuration) {
      final Window window = this.window;
      if (window != null) {
         final WindowManager.LayoutParams attributes = window.getAttributes();
         attributes.gravity = 81;
         attributes.height = -2;
         float verticalMargin;
         if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attributes.width = this.context.getResources().getDimensionPixelOffset(DimenIds.dialogLandscapeWidth);
            verticalMargin = 0.035f;
         } else {
            attributes.width = -1;
            verticalMargin = 0.0f;
         }
         attributes.verticalMargin = verticalMargin;
         this.window.setAttributes(attributes);
      }

   }

   /**
    * Every editMode-dependent view is redrawn from the current flag and selection, so this is also
    * called with true after each selection change just to refresh.
    */
   public void setEditMode(final boolean editMode) {
      this.editMode = editMode;
      this.countText.setVisibility(editMode ? View.GONE : View.VISIBLE);
      AppCompatImageView selectIcon = this.selectIcon;
      int selectVisibility;
      if (this.editMode) {
         selectVisibility = 0;
      } else {
         selectVisibility = 8;
      }

      selectIcon.setVisibility(selectVisibility);
      this.selectAllText.setVisibility(editMode ? View.GONE : View.VISIBLE);
      this.actionText.setVisibility(!this.editMode ? View.GONE : View.VISIBLE);
      TextView actionText = this.actionText;
      int selectAllText;
      if (this.selectedFiles.size() == this.files.size()) {
         selectAllText = StringRes.deselectAll;
      } else {
         selectAllText = StringRes.selectAll;
      }

      actionText.setText(selectAllText);
      String string;
      // The bottom bar label carries the summed size only in edit mode with at least one file
      // selected.
      if (this.editMode && this.selectedFiles.size() > 0) {
         long fileSize = 0L;

         // Sum the known sizes of the selected files
         for (final Object next : this.selectedFiles) {
            // Sizes of zero or below, as for files of unknown size, are skipped; for example,
            // selected sizes 2097152 and -1 sum to 2097152 before formatFileSize() turns the sum
            // into readable text.
            if (((DownloadFile)next).getTotalSize() > 0L) {
               fileSize += ((DownloadFile)next).getTotalSize();
            }
         }
         final String string2 = this.context.getString(StringRes.downloadSelected);
         final StringBuilder sb = new StringBuilder();
         sb.append(string2);
         sb.append("(");
         sb.append(Formatter.formatFileSize(this.context, fileSize));
         sb.append(")");
         string = sb.toString();
      } else {
         string = this.context.getString(StringRes.downloadSelected);
      }

      this.bottomBar.setBackground(this.editMode ? BrowserUtils2.createButtonBackground() : BrowserUtils2.createTextBackground());
      // Outside edit mode the bar shows only the plain download label, whatever the selection.
      this.sizeText.setText(!this.editMode ? this.context.getString(StringRes.download) : string);
      this.sizeText.setTextColor(this.editMode ? -1 : -7829368);
      // All rows are rebound so their checkboxes and per-row download buttons follow the new mode.
      this.adapter.notifyDataSetChanged();
   }

   /**
    * A dialog that is already showing is left alone. The window layout is applied right after
    * show(), using the current configuration.
    */
   public void show() {
      final AlertDialog dialog = this.dialog;
      if (dialog != null && !dialog.isShowing()) {
         this.dialog.show();
         this.updateWindowLayout(this.context.getResources().getConfiguration());
      }

   }

   @Override
   public void onClick(final View view) {
      final int id = view.getId();
      // Both select-all and the action text lead into edit mode. The action text also flips the
      // selection between every file and none.
      if (id != ViewIds.selectAllText && id != ViewIds.actionText) {
         if (id == ViewIds.bottomBar) {
            if (this.editMode) {
               // An empty selection shows a toast and leaves the dialog open.
               if (this.selectedFiles.size() <= 0) {
                  ToastUtil.showToast(this.context, StringRes.selectFilesFirst);
                  return;
               }

               // Without permission, the code asks through the download callback if one is
               // registered, or else directly from the Activity with request code 999. It then
               // returns without downloading or closing, so the user has to tap again after
               // granting.
               if (!PermissionUtils.hasPermission((Activity)this.context, "")) {
                  if (DownloadManager2.getInstance().getDownloadCallback() == null) {
                     ((Activity)this.context).requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 999);
                  } else {
                     DownloadManager2.getInstance().getDownloadCallback().requestPermission();
                  }
                  return;
               }

               FileUtils.prepareDownloadDir((Activity)this.context);
               // URLs that already have a task are skipped, so repeated taps do not start
               // duplicate downloads.
               for (int i = 0;i < this.selectedFiles.size();i++) {
                  if (DownloadManager2.getInstance().findTask(((DownloadFile)this.selectedFiles.get(i)).getUrl()) == null) {
                     DownloadManager2.getInstance().startDownload(((DownloadFile)this.selectedFiles.get(i)).getUrl(), ((DownloadFile)this.selectedFiles.get(i)).getFileName(), ((DownloadFile)this.selectedFiles.get(i)).getMediaType());
                  }
               }
            }

            // This is reached outside edit mode too, where tapping the bar only closes the dialog.
            this.dialog.dismiss();
         } else if (id == ViewIds.selectIcon) {
            // Leaving edit mode keeps the selection, so re-entering shows the same checks.
            this.setEditMode(false);
         }
      } else {
         if (id == ViewIds.actionText) {
            // For example, 2 of 4 selected becomes all 4, and 4 of 4 becomes none.
            if (this.selectedFiles.size() != this.files.size()) {
               this.selectedFiles.clear();
               this.selectedFiles.addAll(this.files);
            } else {
               this.selectedFiles.clear();
            }
         }

         this.setEditMode(true);
      }
   }

   @Override
   public void onDismiss(final DialogInterface dialogInterface) {
   }

   class DownloadAdapter extends RecyclerView.Adapter {
      @Override
      public int getItemCount() {
         int size;
         // A null list shows no rows.
         if (DownloadSelectDialog.this.files == null) {
            size = 0;
         } else {
            size = DownloadSelectDialog.this.files.size();
         }

         return size;
      }

      /**
       * The shared selection is handed to the holder before bind(), because bind() reads it to set
       * the checkbox.
       */
      @Override
      public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
         ((DownloadViewHolder)holder).setSelectedList(DownloadSelectDialog.this.selectedFiles);
         ((DownloadViewHolder)holder).bind((DownloadFile)DownloadSelectDialog.this.files.get(i));
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
         // Each new row is themed once when inflated; bind() does not theme it again.
         final View inflate = DownloadSelectDialog.this.inflater.inflate(LayoutIds.downloadSelectItem, viewGroup, false);
         ThemeManager.getInstance().applyTheme(inflate);
         return new DownloadViewHolder(inflate);
      }
   }

   class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private AppCompatCheckBox checkBox;
      private TextView downloadText;
      private DownloadFile file;
      private ImageView playIcon;
      private TextView nameText;
      private TextView sizeText;
      private List selected;

      /**
       * Clicks on the whole row, the play icon and the download text all go to onClick(), which
       * tells them apart by view id.
       */
      public DownloadViewHolder(final View itemView) {
         super(itemView);
         itemView.setOnClickListener(this);
         this.nameText = itemView.findViewById(ViewIds.itemNameText);
         this.sizeText = itemView.findViewById(ViewIds.itemSizeText);
         this.playIcon = itemView.findViewById(ViewIds.playIcon);
         this.playIcon.setOnClickListener(this);
         this.downloadText = itemView.findViewById(ViewIds.downloadText);
         this.downloadText.setOnClickListener(this);
         this.checkBox = itemView.findViewById(ViewIds.checkBox);
         TintDrawables.applyCheckBoxTint((Activity)DownloadSelectDialog.this.context, this.checkBox, false);
      }

      public void bind(final DownloadFile file) {
         // mediaType must be non-null, since startsWith() is called on it directly.
         final String mediaType = file.getMediaType();
         // The play button is only shown for video media types
         if (mediaType.startsWith("video/mp4") || mediaType.startsWith("video/avi") || mediaType.startsWith("application/vnd.rn-realmedia-vbr") || mediaType.startsWith("application/vnd.rn-realmedia") || mediaType.startsWith("video/x-ms-wmv") || mediaType.startsWith("video/x-matroska") || mediaType.startsWith("video/quicktime") || mediaType.startsWith("video/3gpp") || mediaType.startsWith("video/mpg") || mediaType.startsWith("video/x-mpeg") || mediaType.startsWith("video/mpeg") || mediaType.startsWith("application/x-pds") || mediaType.startsWith("video/mp2t") || mediaType.startsWith("video/x-m4v") || mediaType.startsWith("video/mpeg4") || mediaType.startsWith("video/x-sgi-movie") || mediaType.startsWith("audio/x-pn-realaudio") || mediaType.startsWith("audio/x-pn-realaudio-plugin") || mediaType.startsWith("video/x-ms-asf") || mediaType.startsWith("video/x-ivf") || mediaType.startsWith("video/x-mpg") || mediaType.startsWith("video/vnd.rn-realvideo") || mediaType.startsWith("video/x-ms-wm") || mediaType.startsWith("video/x-ms-wmx") || mediaType.startsWith("video/x-ms-wvx") || mediaType.startsWith("video/webm")) {
            this.playIcon.setVisibility(View.VISIBLE);
         } else {
            this.playIcon.setVisibility(View.GONE);
         }

         this.file = file;
         this.nameText.setText(file.getFileName());
         final long totalSize = file.getTotalSize();
         final TextView sizeText = this.sizeText;
         String text;
         // A negative total size shows the unknown-size text, while zero is formatted as a size.
         if (totalSize < 0L) {
            text = DownloadSelectDialog.this.context.getString(ToastMessages.unknownSize);
         } else {
            text = Formatter.formatFileSize(DownloadSelectDialog.this.context, totalSize);
         }

         sizeText.setText(text);
         final AppCompatCheckBox checkBox = this.checkBox;
         int visibility;
         if (DownloadSelectDialog.this.editMode) {
            visibility = 0;
         } else {
            visibility = 8;
         }

         checkBox.setVisibility(visibility);
         // The checked state is refreshed only in edit mode, where the checkbox is visible;
         // contains() matches the file by equals().
         if (DownloadSelectDialog.this.editMode) {
            final List selected = this.selected;
            if (selected != null) {
               this.checkBox.setChecked(selected.contains(file));
            }

         }
         TextView downloadText = this.downloadText;
         int downloadVisibility;
         // The per-row download text and the checkbox swap places, with one visible and the other
         // gone.
         if (DownloadSelectDialog.this.editMode) {
            downloadVisibility = 8;
         } else {
            downloadVisibility = 0;
         }
         downloadText.setVisibility(downloadVisibility);
      }

      public void setSelectedList(final List selected) {
         this.selected = selected;
      }

      @Override
      public void onClick(final View v) {
         final int id = v.getId();
         if (id == ViewIds.playIcon) {
            // The file's URL opens in the video player and the dialog closes.
            VideoPlayActivity.openVideo(DownloadSelectDialog.this.context, this.file.getUrl());
            DownloadSelectDialog.this.dialog.dismiss();
         } else if (id == ViewIds.downloadText) {
            // The dialog closes first, so it also stays closed when a permission request follows
            // below.
            DownloadSelectDialog.this.dialog.dismiss();
            final DownloadRecord task = DownloadManager2.getInstance().findTask(this.file.getUrl());
            // A URL the download manager already knows gets the redownload dialog instead of a
            // second task.
            if (task != null) {
               DownloadHandler.showRedownloadDialog((Activity)DownloadSelectDialog.this.context, this.file.getUrl(), this.file.getFileName(), this.file.getMediaType(), task);
            } else {
               // This follows the same permission path as the batch download: request permission
               // and return, leaving the download to a later tap.
               if (!PermissionUtils.hasPermission((Activity)DownloadSelectDialog.this.context, "")) {
                  if (DownloadManager2.getInstance().getDownloadCallback() == null) {
                     ((Activity)DownloadSelectDialog.this.context).requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 999);
                  } else {
                     DownloadManager2.getInstance().getDownloadCallback().requestPermission();
                  }
                  return;
               }

               FileUtils.prepareDownloadDir((Activity)DownloadSelectDialog.this.context);
               DownloadManager2.getInstance().startDownload(this.file.getUrl(), this.file.getFileName(), this.file.getMediaType());
            }
         } else if (DownloadSelectDialog.this.editMode) {
            // A row tap does nothing outside edit mode. In edit mode it toggles the box and keeps
            // the shared list in step with it, matching by equals(). setEditMode(true) then
            // refreshes the bottom-bar total and the action label.
            final AppCompatCheckBox checkBox = this.checkBox;
            checkBox.setChecked(!checkBox.isChecked());
            if (this.checkBox.isChecked()) {
               this.selected.add(this.file);
            } else {
               this.selected.remove(this.file);
            }

            DownloadSelectDialog.this.setEditMode(true);
         }

      }
   }
}
