/*
 * Shows a short-lived overlay that reports a finished download by file name, or shows a text
 * message, with an action button and a close button; the overlay is added straight to the
 * WindowManager. Each static factory first dismisses the window held in the static weak reference,
 * then stores the new one there, so a fresh call replaces the earlier overlay. Callers create a
 * window, may set a click listener, then call show(). show() adds the view and posts message 0 to
 * the dismiss handler after the delay, and that timer, the close button or the action button
 * removes the view.
 */
package app.dialog2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lzy.okserver.model.ProgressExtra1;

import app.download.DownloadDao;
import app.model.DownloadRecord;
import app.browser.BrowserUtils2;
import app.resids.DrawableIds;
import app.resids.ResourceIdsE;
import app.resids.ResourceIdsG;
import app.settings.ThemeManager;
import util.AppConfig;
import util.AppContextHolder;
import app.util.DensityUtils;
import app.util.DisplayUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class DownloadFinishWindow implements View.OnClickListener {
  /**
   * Weak so that a window the caller no longer holds can still be collected; dismissCurrent reads
   * it to find the overlay to remove.
   */
  private static WeakReference currentRef;
  private boolean shown = false;
  private Context context;
  private final WindowManager windowManager;
  private View rootView;
  private View contentView;
  private WindowManager.LayoutParams windowParams;
  private long delayMillis;
  private DownloadRecord downloadTask = null;
  private TextView titleView;
  private TextView actionView;
  private AppCompatImageView iconView;
  private DismissHandler dismissHandler;
  private OnWindowClickListener clickListener;
  private String message = null;
  private boolean useDarkTheme;

  /**
   * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
   * constructs the window, and that thread needs a Looper. Message 0 closes whatever window
   * currentRef holds, which is not necessarily the one that posted it.
   */
  private static class DismissHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        dismissCurrent();
      }
    }
  }

  public interface OnWindowClickListener {

    void onClick(View v);
  }

  private void removeWindow() {
    if (windowManager != null && rootView != null) {
      // Cleared before removal so that a failed removeViewImmediate still leaves the window marked
      // hidden.
      shown = false;
      try {
        windowManager.removeViewImmediate(rootView);
        AppConfig.log("WanKaiLog", "DownloadFinishWindow Remove");
      } catch (Exception ignored) {
      }
    }
  }

  // Removes the window that is currently on screen, if any, and stops its auto-dismiss timer.
  private static void dismissCurrent() {
    if (currentRef != null) {
      DownloadFinishWindow current = (DownloadFinishWindow) currentRef.get();
      if (current != null) {
        if (current.isShown()) {
          current.removeWindow();
        }
        // Dropping the pending message 0 stops this timer from firing later, when currentRef may
        // point to a newer window.
        if (current.dismissHandler != null) {
          current.dismissHandler.removeMessages(0);
          current.dismissHandler = null;
        }
      }
    }
  }

  private void initLayoutParams() {
    // Width is 320dp capped at the screen width minus 20dp. At density 2 with a 720px screen that
    // is min(640, 720 - 40) = 640px; with a 600px screen it is min(640, 560) = 560px.
    int width = Math.min(DensityUtils.dpToPx(context, 320.0f), DisplayUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 20.0f));
    int height = DensityUtils.dpToPx(context, 156.0f);
    windowParams = new WindowManager.LayoutParams(width, height, 0, 0, -2);
    WindowManager.LayoutParams params = windowParams;
    // Not focusable and not touch-modal, so key input stays with the app below and touches outside
    // the overlay pass through to it.
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
    params.type = 1999;
    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
    params.x = 0;
    params.y = DensityUtils.dpToPx(context, 56.0f);
  }

  private void initViews() {
    rootView = LayoutInflater.from(context).inflate(ResourceIdsG.resIdLowerD1, null);
    contentView = rootView.findViewById(ResourceIdsE.resIdC7);
    iconView = rootView.findViewById(ResourceIdsE.resIdX2);
    titleView = rootView.findViewById(ResourceIdsE.resIdLowerS4);
    actionView = rootView.findViewById(ResourceIdsE.resIdW4);
    actionView.setOnClickListener(this);
    BrowserUtils2.styleActionButton(actionView);
    TextView closeView = rootView.findViewById(ResourceIdsE.resIdLowerM0);
    closeView.setOnClickListener(this);
    BrowserUtils2.styleCancelButton(closeView);
    ThemeManager.getInstance().applyTheme(rootView);
  }

  private boolean isShown() {
    return shown;
  }

  public static DownloadFinishWindow create(Context context, String message, boolean useDarkTheme) {
    return createWithText(context, message, useDarkTheme, 8000L);
  }

  public static DownloadFinishWindow createWithText(Context context, String message, boolean useDarkTheme, long delayMillis) {
    // The previous overlay is removed before currentRef is overwritten; in the reverse order it
    // could no longer be found and would stay on screen.
    dismissCurrent();
    DownloadFinishWindow window = new DownloadFinishWindow(context);
    currentRef = new WeakReference(window);
    window.message = message;
    window.useDarkTheme = useDarkTheme;
    window.setDelay(delayMillis);
    return window;
  }

  public static DownloadFinishWindow createWithTask(Context context, DownloadRecord downloadTask, boolean useDarkTheme) {
    return createWithTaskAndDelay(context, downloadTask, useDarkTheme, 8000L);
  }

  public static DownloadFinishWindow createWithTaskAndDelay(Context context, DownloadRecord downloadTask, boolean useDarkTheme, long delayMillis) {
    dismissCurrent();
    DownloadFinishWindow window = new DownloadFinishWindow(context);
    currentRef = new WeakReference(window);
    window.downloadTask = downloadTask;
    window.useDarkTheme = useDarkTheme;
    window.setDelay(delayMillis);
    return window;
  }

  private DownloadFinishWindow(Context context) {
    // The context from AppContextHolder is preferred; the argument is used only when that holder
    // returns null.
    this.context = AppContextHolder.getInstance().getCurrentContext();
    if (this.context == null) {
      this.context = context;
    }
    windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    dismissHandler = new DismissHandler();
    initLayoutParams();
    initViews();
  }

  private void openFile(DownloadRecord task) {
    try {
      Serializable serializable = task.extra;
      String mimeType = serializable instanceof ProgressExtra1 ? ((ProgressExtra1) serializable).mMimeType : "*/*";
      Intent intent = BrowserUtils2.buildOpenFileIntent(context,task,mimeType);
      context.startActivity(intent);
      if (!(task.extra instanceof ProgressExtra1)) {
        task.extra = new ProgressExtra1(task.tag);
      }
      ((ProgressExtra1) task.extra).isOpenedFile = 1;
      DownloadDao.update(task);
    } catch (Exception e) {
      try {
        Intent intent = BrowserUtils2.buildFallbackOpenIntent(context, task);
        context.startActivity(intent);
        if (!(task.extra instanceof ProgressExtra1)) {
          task.extra = new ProgressExtra1(task.tag);
        }
        ((ProgressExtra1) task.extra).isOpenedFile = 1;
        DownloadDao.update(task);
      } catch (Exception exception) {
      }
    }
  }

  private void setDelay(long delayMillis) {
    this.delayMillis = delayMillis;
  }

  public DownloadFinishWindow setClickListener(OnWindowClickListener listener) {
    clickListener = listener;
    return this;
  }

  public void show() {
    if (windowManager == null || rootView == null) {
      return;
    }
    shown = true;
    rootView.setBackgroundResource(useDarkTheme ? DrawableIds.dimenEntryLowerM1 : DrawableIds.dimenEntryLowerL1);
    contentView.setBackgroundResource(useDarkTheme ? DrawableIds.dimenEntryLowerO1 : DrawableIds.dimenEntryLowerN1);
    iconView.setImageResource(useDarkTheme ? DrawableIds.dimenEntryK : DrawableIds.dimenEntryJ);
    if (downloadTask != null) {
      titleView.setText(downloadTask.fileName);
    }
    // The message is set after the file name, so when both exist the message wins.
    if (!TextUtils.isEmpty(message)) {
      titleView.setText(message); 
    }
    windowManager.addView(rootView, windowParams);
    // Starts the auto-dismiss countdown; the factories that take no delay use 8000 ms.
    dismissHandler.sendEmptyMessageDelayed(0, delayMillis);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // The action button removes the overlay, then hands the click to the listener. Only when no
    // listener is set does it open the downloaded file; with neither a listener nor a task it just
    // closes.
    if (id == ResourceIdsE.resIdW4) {
      removeWindow();
      if (clickListener != null) {
        clickListener.onClick(v);
      } else if (downloadTask != null) {
        openFile(downloadTask);
      }
      if (dismissHandler != null) {
        dismissHandler.removeMessages(0);
        dismissHandler = null;
      }
      return;
    }
    if (id == ResourceIdsE.resIdLowerM0) {
      removeWindow();
      if (dismissHandler != null) {
        dismissHandler.removeMessages(0);
        dismissHandler = null;
      }
    }
  }
}
