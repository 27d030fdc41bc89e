/*
 * Lets the user choose the browser skin from up to three grids (skins, colors, wallpapers) and add
 * custom skins by picking an image and cropping it. Every selection writes a skin path and a style
 * index into ThemeManager and then refreshes the grids. The skin grid is filled on a background
 * task from the style's built-in image names followed by the custom skins stored in
 * BrowserDatabase, and is reloaded after a skin is added or deleted. Adding a skin runs picker,
 * then CropImageActivity, then onActivityResult, with outputPath carrying the crop target file
 * from the launch to the result.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.StringListAdapter;
import app.browser.BrowserUtils;
import app.browser.PermissionUtils;
import app.browser.RecyclerViewHelper;
import common.AppSettings;
import contract.PickContentContract;
import app.data.BrowserDatabase;
import dialog.DialogHelper;
import app.dialog2.ChoiceDialog;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;
import app.settings.ThemeManager;
import util.AppContextHolder;
import util.StorageUtils;
import app.util.ToastUtil;

import com.prisario.browser.activity.base.WebBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends WebBaseActivity {
   // Custom skins go to the app directory or to shared storage, depending on the storage mode.
   public static final String skinDir = AppSettings.getInstance().useAppStorage() ? StorageUtils.getAppDirectory() + "Skin/" : Environment.getExternalStorageDirectory().getPath() + "/WebBrowser/CustomSkin/" + "net" + ".fast.web." + "browser" + "/";
   private Toolbar toolbar;
   private StringListAdapter colorAdapter;
   private GridLayoutManager colorLayoutManager;
   private RecyclerView colorRecycler;
   private StringListAdapter skinAdapter;
   private GridLayoutManager skinLayoutManager;
   private RecyclerView skinRecycler;
   private StringListAdapter wallpaperAdapter;
   private GridLayoutManager wallpaperLayoutManager;
   private RecyclerView wallpaperRecycler;
   private ChoiceDialog skinPopupMenu;
   /**
    * Adapter position of the current skin in the skin grid, header rows included; it is used to
    * scroll the grid after a reload.
    */
   private int selectedIndex;
   /**
    * Target file of the crop in progress, set just before CropImageActivity is started and read
    * back when request 1101 returns.
    */
   private String outputPath;
   /**
    * Stays null unless both the target SDK and the device are at API 33 or above, which sends
    * image picking to the older picker path.
    */
   private ActivityResultLauncher<String> pickImageLauncher;

   /**
    * Returns false when no launcher was registered, so callers fall back to the permission check
    * and BrowserUtils.openImagePicker.
    */
   private boolean tryPickImage() {
      if (this.pickImageLauncher != null) {
         this.pickImageLauncher.launch("image/*");
         return true;
      } else {
         return false;
      }
   }

   /**
    * Builds the skin list off the UI thread and applies it in the callback; it runs on first
    * content creation, after a crop succeeds and after a custom skin is deleted.
    */
   private void loadSkinList() {
      TaskBuilder.with(this).setBody(new TaskBody() {
         @Override
         public Object run(Object target, TaskContext ctx, Object[] params) {
            return loadSkins((ThemeActivity) target, ctx, (Void[]) params);
         }

         // Built-in skins are added before the database skins, and the long-click check depends on
         // that order to tell the two apart.
         public List loadSkins(ThemeActivity taget, TaskContext ctx, Void... params) {
            if (taget == null) {
               return null;
            } else {
               try {
                  List skins = new ArrayList<>();

                  for (String skin : ThemeManager.getInstance().getStyle().imageNames) {
                     skins.add(ThemeManager.getInstance().getStyle().assetBaseUrl + skin);
                  }

                  skins.addAll(BrowserDatabase.getInstance().getCustomSkins());
                  return skins;
               } catch (Exception e) {
                  return null;
               }
            }
         }
      }).setCallback(new TaskCallback() {
         @Override
         public void onResult(Object target, Object result) {
            onSkinsLoaded((ThemeActivity) target, (List) result);
         }

         public void onSkinsLoaded(ThemeActivity target, List result) {
            // A null or empty list leaves the adapter and selectedIndex untouched.
            if (target != null && result != null && result.size() != 0) {
               target.skinAdapter.setItems(result);
               // If the current skin path is not in the list, indexOf gives -1; with a header
               // count of 1 that makes selectedIndex 0, the header row.
               ThemeActivity.this.selectedIndex = result.indexOf(ThemeManager.getInstance().getSkinPath()) + ThemeActivity.this.skinAdapter.getHeaderCount();
               target.skinAdapter.notifyDataSetChanged();
               ThemeActivity.this.skinRecycler.scrollToPosition(ThemeActivity.this.selectedIndex);
               // The skin adapter was already notified above, so only the color and wallpaper
               // grids need refreshing here.
               ThemeActivity.this.releaseAdapter(ThemeActivity.this.colorAdapter);
               ThemeActivity.this.releaseAdapter(ThemeActivity.this.wallpaperAdapter);
            }
         }
      }).execute(new Void[0]);
   }

   /**
    * Called after any selection so that all three grids redraw; each adapter may be null when its
    * grid was not created.
    */
   private void releaseAdapters() {
      if (this.skinAdapter != null) {
         this.skinAdapter.refresh();
      }

      if (this.colorAdapter != null) {
         this.colorAdapter.refresh();
      }

      if (this.wallpaperAdapter != null) {
         this.wallpaperAdapter.refresh();
      }

   }

   /**
    * Null-safe refresh of a single grid.
    */
   private void releaseAdapter(StringListAdapter adapter) {
      if (adapter != null) {
         adapter.refresh();
      }
   }

   @Override
   public void applyTheme() {
      super.applyTheme();
      // Runs after the base theme so that the toolbar styling is applied last.
      ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
   }

   /**
    * Does nothing when the layout has no wallpaper list, which leaves wallpaperAdapter and
    * wallpaperLayoutManager null; later code checks for that.
    */
   private void initWallpaperList() {
      this.wallpaperRecycler = (RecyclerView)this.findViewById(ViewIds.wallpaperList);
      if (this.wallpaperRecycler != null) {
         this.wallpaperLayoutManager = new GridLayoutManager(this, ThemeManager.getInstance().getStyle().getSpanCount());
         this.wallpaperRecycler.setLayoutManager(this.wallpaperLayoutManager);
         RecyclerViewHelper.addGridDecoration(this, this.wallpaperRecycler);
         this.wallpaperAdapter = new StringListAdapter(this);
         List wallpapers = new ArrayList<>();

         // Entries come from the style's categoryNames, each prefixed with the asset base URL.
         for (String key : ThemeManager.getInstance().getStyle().categoryNames) {
            wallpapers.add(ThemeManager.getInstance().getStyle().assetBaseUrl + key);
         }

         this.wallpaperAdapter.setItems(wallpapers);
         this.wallpaperRecycler.setAdapter(this.wallpaperAdapter);
         this.wallpaperAdapter.setListener(new StringListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int type, View item, int position) {
               ThemeManager.getInstance().setSkinPath(ThemeActivity.this.wallpaperAdapter.getItem(position));
               // Color, wallpaper and custom-skin choices all store the fixed style index 999,
               // while built-in skins store their item position.
               ThemeManager.getInstance().setStyleIndex(999);
               ThemeActivity.this.releaseAdapters();
            }

            @Override
            public void onItemLongClick(int type, View item, int position) {
            }
         });
      }

   }

   /**
    * Same setup as the wallpaper grid but fed from thumbnailNames; it is skipped when the layout
    * has no color list.
    */
   private void initColorList() {
      this.colorRecycler = (RecyclerView)this.findViewById(ViewIds.colorList);
      if (this.colorRecycler != null) {
         this.colorLayoutManager = new GridLayoutManager(this, ThemeManager.getInstance().getStyle().getSpanCount());
         this.colorRecycler.setLayoutManager(this.colorLayoutManager);
         RecyclerViewHelper.addGridDecoration(this, this.colorRecycler);
         this.colorAdapter = new StringListAdapter(this);
         List colors = new ArrayList<>();

         for (String key : ThemeManager.getInstance().getStyle().thumbnailNames) {
            colors.add(ThemeManager.getInstance().getStyle().assetBaseUrl + key);
         }

         this.colorAdapter.setItems(colors);
         this.colorRecycler.setAdapter(this.colorAdapter);
         this.colorAdapter.setListener(new StringListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int type, View item, int position) {
               ThemeManager.getInstance().setSkinPath(ThemeActivity.this.colorAdapter.getItem(position));
               ThemeManager.getInstance().setStyleIndex(999);
               ThemeActivity.this.releaseAdapters();
            }

            @Override
            public void onItemLongClick(int type, View item, int position) {
            }
         });
      }

   }

   /**
    * Offers apply or delete for one custom skin at the given adapter position.
    */
   private void showSkinMenu(final int position) {
      // Dismisses an open menu first so that only one is shown at a time.
      if (this.skinPopupMenu != null && this.skinPopupMenu.isShowing()) {
         this.skinPopupMenu.dismiss();
      }

      this.skinPopupMenu = new ChoiceDialog(this, new int[]{StringRes.applySkin, StringRes.deleteSkin});
      this.skinPopupMenu.setOnChoiceListener(new ChoiceDialog.OnChoiceListener() {
         @Override
         public void onChoose(int which) {
            switch(which) {
            default:
               break;
            case 0:
               ThemeManager.getInstance().setSkinPath(ThemeActivity.this.skinAdapter.getItem(position));
               ThemeManager.getInstance().setStyleIndex(999);
               ThemeActivity.this.releaseAdapters();
               break;
            case 1:
               // The adapter still holds the old list at this point, so getItem(position) on the
               // next line still returns the deleted path.
               BrowserDatabase.getInstance().deleteCustomSkin(ThemeActivity.this.skinAdapter.getItem(position));
               if (ThemeActivity.this.skinAdapter.getItem(position).equals(ThemeManager.getInstance().getSkinPath())) {
                  // If the deleted skin was the active one, the skin falls back to the style's
                  // title and page index.
                  ThemeManager.getInstance().setSkinPath(ThemeManager.getInstance().getStyle().title);
                  ThemeManager.getInstance().setStyleIndex(ThemeManager.getInstance().getStyle().pageIndex);
               }

               // The reload is asynchronous; until it completes, the grid still shows the deleted
               // entry.
               ThemeActivity.this.loadSkinList();
            }

         }
      });
      this.skinPopupMenu.show();
   }

   @Override
   protected int getLayoutId() {
      return LayoutIds.activityTheme;
   }

   @Override
   protected void initView(Bundle savedInstanceState) {
      AppSettings.setFlag(true);
      this.toolbar = (Toolbar)this.findViewById(ViewIds.themeToolbar);
      this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ThemeActivity.this.onBackPressed();
         }
      });
      int sdk = AppContextHolder.getInstance().getContext().getApplicationInfo().targetSdkVersion;
      // Both checks must pass: for example, an app targeting 33 running on API 32 gets no
      // launcher.
      if (sdk >= 33 && Build.VERSION.SDK_INT >= 33) {
         this.pickImageLauncher = registerForActivityResult(new PickContentContract(), (uri) -> {
            this.startCropImage(uri);
         });
      }

      View header = this.findViewById(ViewIds.addSkinButton);
      RecyclerViewHelper.onViewTransition(this.findViewById(ViewIds.themeContent), header);
      header.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            boolean picked = ThemeActivity.this.tryPickImage();
            if (!picked) {
               if (PermissionUtils.hasPermission(ThemeActivity.this, "image")) {
                  // Request code 1100 is handled in onActivityResult, which sends the chosen image
                  // on to cropping.
                  BrowserUtils.openImagePicker(ThemeActivity.this, 1100);
               } else {
                  PermissionUtils.requestPermission(ThemeActivity.this, 1);
               }
            }

         }
      });
      this.skinRecycler = (RecyclerView)this.findViewById(ViewIds.skinList);
      // Created without a null check, unlike the color and wallpaper grids, so the layout must
      // contain skinList; onConfigurationChanged relies on it too.
      this.skinLayoutManager = new GridLayoutManager(this, ThemeManager.getInstance().getStyle().getSpanCount());
      this.skinRecycler.setLayoutManager(this.skinLayoutManager);
      RecyclerViewHelper.addGridDecoration(this, this.skinRecycler);
      this.skinAdapter = new StringListAdapter(this);
      RecyclerViewHelper.resetBottomOffset(this.skinAdapter);
      RecyclerViewHelper.resetTopOffset(this.skinAdapter);
      this.skinRecycler.setAdapter(this.skinAdapter);
      this.skinAdapter.setListener(new StringListAdapter.OnItemActionListener() {
         @Override
         public void onItemClick(int type, View item, int position) {
            boolean picked;
            switch(type) {
            // Item type 100 is a skin cell and type 101 is the add cell, which starts the same
            // pick flow as the header button.
            case 100:
               ThemeManager.getInstance().setSkinPath(ThemeActivity.this.skinAdapter.getItem(position));
               // Built-in skin taps store the adapter's item position as the style index.
               ThemeManager.getInstance().setStyleIndex(ThemeActivity.this.skinAdapter.getItemPosition(position));
               ThemeActivity.this.selectedIndex = position;
               ThemeActivity.this.releaseAdapters();
               break;
            case 101:
               picked = ThemeActivity.this.tryPickImage();
               if (!picked) {
                  if (PermissionUtils.hasPermission(ThemeActivity.this, "image")) {
                     BrowserUtils.openImagePicker(ThemeActivity.this, 1100);
                  } else {
                     PermissionUtils.requestPermission(ThemeActivity.this, 1);
                  }
               }
            }

         }

         @Override
         public void onItemLongClick(int type, View item, int position) {
            // Built-in skins come first; only the ones after them can be deleted.
            if (type == 100 && ThemeActivity.this.skinAdapter.getItemPosition(position) >= ThemeManager.getInstance().getStyle().imageNames.length) {
               ThemeActivity.this.showSkinMenu(position);
            }

         }
      });
      // These run after the skin grid is set up; either may leave its fields null.
      this.initColorList();
      this.initWallpaperList();
   }

   @Override
   public void onContentCreated() {
      // The skin list is loaded only once the content exists, so the adapter and recycler are
      // already set.
      this.loadSkinList();
   }

   @Override
   public void onPermissionsGranted(int requestCode, List perms) {
      // Request 3002 retries the pick once permission is granted, preferring the launcher.
      if (requestCode == 3002) {
         boolean picked = this.tryPickImage();
         if (!picked) {
            BrowserUtils.openImagePicker(this, 1100);
         }
      }

   }

   @Override
   public void onPermissionsDenied(int requestCode, List perms) {
      if (requestCode == 3002) {
         // On denial, a dialog built by PermissionUtils is shown in place of the picker.
         DialogHelper.show(this, PermissionUtils.buildPermissionDialog(this, 1));
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch(requestCode) {
      case 1100:
         if (data != null) {
            // The resolved path is only checked for being non-empty; the crop activity is given
            // the original URI as its data.
            String path = BrowserUtils.getPathFromUri(this, data.getData());
            if (TextUtils.isEmpty(path)) {
               ToastUtil.show(this, StringRes.errorMessage);
               return;
            }

            Bundle bundle = new Bundle();
            // The file is named by the current time in milliseconds inside skinDir, and the same
            // path is saved to the database once the crop succeeds.
            this.outputPath = skinDir + System.currentTimeMillis();
            File file = new File(skinDir);
            // If the skin directory is missing and cannot be created, the flow stops here without
            // starting the crop.
            if (!file.exists() && !file.mkdirs()) {
               return;
            }

            bundle.putParcelable("output", Uri.fromFile(new File(this.outputPath)));
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtras(bundle);
            intent.setData(data.getData());
            this.startActivityForResult(intent, 1101);
         }
         break;
      case 1101:
         // -1 is Activity.RESULT_OK; a cancelled crop stores nothing and leaves the current skin
         // unchanged.
         if (resultCode == -1) {
            BrowserDatabase.getInstance().insertCustomSkin(this.outputPath);
            ThemeManager.getInstance().setSkinPath(this.outputPath);
            ThemeManager.getInstance().setStyleIndex(999);
            this.loadSkinList();
         }
         break;
      // Request 3003 retries the launcher; the older picker opens only if the image permission is
      // now held.
      case 3003:
         boolean picked = this.tryPickImage();
         if (!picked) {
            boolean hasPermission = PermissionUtils.hasPermission(this, "image");
            if (hasPermission) {
               BrowserUtils.openImagePicker(this, 1100);
            }
         }
      }

   }

   /**
    * Launcher result handler; a null URI, such as from a cancelled pick, does nothing.
    */
   private void startCropImage(Uri uri) {
      if (uri != null) {
         Bundle bundle = new Bundle();
         this.outputPath = skinDir + System.currentTimeMillis();
         File file = new File(skinDir);
         // Unlike the 1100 path, a directory failure here shows the error toast.
         if (!file.exists() && !file.mkdirs()) {
            ToastUtil.show(this, StringRes.errorMessage);
            return;
         }

         bundle.putParcelable("output", Uri.fromFile(new File(this.outputPath)));
         Intent intent = new Intent(this, CropImageActivity.class);
         intent.putExtras(bundle);
         intent.setData(uri);
         this.startActivityForResult(intent, 1101);
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Span counts are recomputed from the style, and each rotation may change the column count.
      this.skinLayoutManager.setSpanCount(ThemeManager.getInstance().getStyle().getSpanCount());
      if (this.colorLayoutManager != null) {
         this.colorLayoutManager.setSpanCount(ThemeManager.getInstance().getStyle().getSpanCount());
      }

      if (this.wallpaperLayoutManager != null) {
         this.wallpaperLayoutManager.setSpanCount(ThemeManager.getInstance().getStyle().getSpanCount());
      }

      // Relays the change to an open menu so its layout matches the new configuration.
      if (this.skinPopupMenu != null && this.skinPopupMenu.isShowing()) {
         this.skinPopupMenu.refreshLayout();
      }

      // Rebinds the skin cells so that they match the new span count.
      this.skinAdapter.notifyDataSetChanged();
   }
}
