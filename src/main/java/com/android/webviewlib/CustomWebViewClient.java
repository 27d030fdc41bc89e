/*
 * Handles one WebView's loading, error and dialog callbacks for an activity and keeps a per-page
 * list of media files that can be downloaded. The WebResourceRequest overload of
 * shouldInterceptRequest records each request whose URL extension maps to an image, video or audio
 * MIME type, and a background task fills in each file's size. onPageStarted and
 * shouldOverrideUrlLoading clear these lists and reset the download flag. When ad blocking is
 * supported and switched on, every thirtieth call of the String overload looks up ad marks for the
 * page host off-thread and injects the matching scripts. Form resubmission, HTTP auth and
 * certificate errors are answered through dialogs, and non-web URL schemes are handed to other
 * apps.
 */
package com.android.webviewlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatEditText;

import adblock.PrivateAdBlock;

import com.android.webviewlib.entity.DownloadFile;

import util.AppConfig;
import util.AppContextHolder;
import common.BitUtils;
import app.util.ToastUtil;
import util.ViewUtils;

import config.BrowserConfig;

import dialog.DialogHelper;

import app.text.ClipboardHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.store.BookmarkDatabase;
import app.store.PrefsManager;

import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;

import app.settings.ThemeManager;

import app.web.util.WebUtils;

import app.resids.LayoutIds;
import web.RawFiles;
import weblib.ToastMessages;
import app.resids.ViewIds;
import app.webview.WebViewCallback;

public class CustomWebViewClient extends WebViewClient {
	/**
	 * 广告屏蔽脚本
	 */
	private static final String adBlockScript = ClipboardHelper.readRawText(AppContextHolder.getInstance().getContext(),  RawFiles.adBlock);
	/**
	 * 私有广告屏蔽脚本
	 */
	private static final String privateAdBlockScript = ClipboardHelper.readRawText(AppContextHolder.getInstance().getContext(),  RawFiles.privateAdBlock);
	/**
	 * 请求计数器
	 */
	private final AtomicInteger requestCounter = new AtomicInteger();

	/**
	 * Set back to true by checkDownload, onPageStarted and shouldOverrideUrlLoading; only
	 * setAllowDownload can make it false.
	 */
	private boolean allowDownload = true;

	private final Activity activity;

	private final PackageManager packageManager;

	private final WebViewCallback pageListener;

	private final List downloadFiles;

	/**
	 * Only cleared in this class; its entries come from callers through getPendingDownloadFiles.
	 */
	private final ArrayList pendingDownloadFiles;


	CustomWebViewClient(Activity context, WebViewCallback listener) {
		this.activity = context;
		this.packageManager = context.getPackageManager();
		this.pageListener = listener;
		// Filled on the renderer's request thread while the UI thread reads and clears it.
		this.downloadFiles = new CopyOnWriteArrayList<>();
		this.pendingDownloadFiles = new ArrayList<>();
	}

	private void dialTel(String url) {
		if (!WebUtils.openDialer(activity, url))
			ToastUtil.show(activity, ToastMessages.dialFailed);
	}

	/**
	 * Reloads the page only after the mail app was launched; if the launch fails, only a toast is
	 * shown.
	 */
	private void openMailto(WebView webView, String mailto) {
		if (WebUtils.launchMailto(activity, mailto))
			webView.reload();
		else
			ToastUtil.show(activity, ToastMessages.mailFailed);
	}

	/**
	 * Any match sends the URL into the external-app branch of shouldOverrideUrlLoading, even
	 * though it was not listed among the web schemes.
	 */
	private boolean isAppScheme(String url) {
		return url.startsWith("vnd.") || url.startsWith("rtsp://") || url.startsWith("itms://")
				|| url.startsWith("youku://") || url.startsWith("xlscheme://") || url.startsWith("itpc://");
	}

	private void checkDownload(String url) {
		try {
			String mimeTypeMap = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			AppConfig.debug("shouldInterceptRequest", "mimeType: " + mimeTypeMap);
			AppConfig.debug("shouldInterceptRequest", "url: " + url);
			if (mimeTypeMap != null && !TextUtils.isEmpty(mimeTypeMap) && url != null && !TextUtils.isEmpty(url)) {
				if (WebUtils.isImageMime(mimeTypeMap) || WebUtils.isVideoMime(mimeTypeMap) || WebUtils.isAudioMime(mimeTypeMap)) {
					addDownload(downloadFiles, url, mimeTypeMap);
					allowDownload = true;
				} else {
					// Types that are not image, video or audio are passed on and are not added to
					// the list.
					WebUtils.handleOtherMime(mimeTypeMap);
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Opens a connection on a background task and stores the reported body length on the file. The
	 * callback sets the size only when its target argument is non-null, so the size may stay
	 * unset.
	 */
	private void fetchContentLength(DownloadFile file, String url) {
		if (TextUtils.isEmpty(url))
			return;
		TaskBuilder.create(this).setBody(new TaskBody<CustomWebViewClient, String, Long>() {
			@Override
			public Long run(CustomWebViewClient o, TaskContext context, String... strings) {
				// Stays -1 when the connection throws or the server sends no Content-Length, since
				// the getters also return -1 when the length is unknown.
				Long contentLength = -1L;
				HttpURLConnection conn = null;
				try {
					URL url = new URL(strings[0]);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// From API 24 the long getter is used, so lengths above Integer.MAX_VALUE
					// (about 2 GiB) are not lost to the int form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						contentLength = conn.getContentLengthLong();
					else
						contentLength = (long) conn.getContentLength();
				} catch (Exception ignored) {
				} finally {
					// The connection is disconnected in finally, so this runs on success and on
					// failure.
					if (conn != null)
						conn.disconnect();
				}
				return contentLength;
			}
		}).setCallback(new TaskCallback<CustomWebViewClient, Long>() {
			@Override
			public void onResult(CustomWebViewClient t, Long l) {
				if (t != null)
					file.setTotalSize(l);
			}
		}).execute(url);
	}

	/**
	 * Rejects a URL that is already in the list before doing any work. A second check after the
	 * name is derived drops the file if another entry has the same file name, so two URLs that
	 * parseFileInfo maps to one name keep only the first.
	 */
	public void addDownload(List data, String url, String mimeType) {
		DownloadFile file = new DownloadFile(System.currentTimeMillis());
		for (int i = 0, count = data.size(); i < count; i++) {
			if (url.equals(((DownloadFile) data.get(i)).getUrl()))
				return;
		}
		file.setUrl(url);
		// Element 0 is stored as the media type and element 1 as the file name.
		String[] fileInfo = WebUtils.parseFileInfo(url, mimeType);
		file.setMediaType(fileInfo[0]);
		file.setFileName(fileInfo[1]);
		fetchContentLength(file, url);
		for (int i = 0, count = data.size(); i < count; i++) {
			if (((DownloadFile) data.get(i)).getFileName().equals(file.getFileName()))
				return;
		}
		data.add(file);
	}

	/**
	 * Returns the live list, so callers add to and read the same instance that onPageStarted
	 * clears.
	 */
	public ArrayList getPendingDownloadFiles() {
		return pendingDownloadFiles;
	}

	public List getDownloadFiles() {
		return downloadFiles;
	}

	public boolean isAllowDownload() {
		return allowDownload;
	}

	public void setAllowDownload(boolean allowDownload) {
		this.allowDownload = allowDownload;
	}

	/**
	 * Only detects downloads here. The base implementation returns null, so the resource loads
	 * normally, and it also forwards to the String overload below, which is how the ad-block
	 * counter still sees these requests.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		checkDownload(request.getUrl().toString());
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
		if(BrowserConfig.getInstance().getDefaults().adBlockSupported) {
			// With a step of 30, the scripts run at counts 30, 60, 90 and so on. The count != 0
			// test only matters after the counter has wrapped past Integer.MAX_VALUE back to zero.
			int count = requestCounter.incrementAndGet();
			// 每 30 个请求执行一次广告屏蔽脚本
			if(count != 0  && count % 30 == 0 && PrefsManager.getInstance().getBoolean("prisario_ad_block", BrowserConfig.getInstance().getDefaults().adBlockDefault)) {
				// The cast assumes that this client is installed only on CustomWebView instances.
				// The lookup uses the page's URL from pageInfo, not the resource URL, so the marks
				// belong to the host of the top page.
				final CustomWebView webView = (CustomWebView) view;
				if(webView != null && webView.pageInfo != null) {
					TaskBuilder.create(webView).setBody(new TaskBody<CustomWebView, String, String[]>() {
						@Override
						public String[] run(CustomWebView o, TaskContext context, String... strings) {
							if (!TextUtils.isEmpty(strings[0])) {
								try {
									String host = Uri.parse(strings[0]).getAuthority();
									AppConfig.debug("TraceLog", "广告屏蔽 网站 = " + host);
									String adMark = BookmarkDatabase.getInstance().getAdBlockClass(host);
									String privateAdMark = PrivateAdBlock.getInstance().getAdMark(host);
									return new String[]{adMark, privateAdMark};
								} catch (Exception ignored) {
									return null;
								}
							}
							return null;
						}
					}).setCallback(new TaskCallback<CustomWebView, String[]>() {
						@Override
						public void onResult(CustomWebView t, String[] s) {
							// Index 0 holds the mark from the bookmark database and index 1 the
							// private mark; each one is injected only when it is non-empty, so a
							// host can get one script, both or none.
							if(t != null && s != null) {
								if(!TextUtils.isEmpty(s[0])) {
									AppConfig.debug("TraceLog", "广告屏蔽 标记 = " + s[0]);
									t.evaluateScript(adBlockScript.replace("PRISARIO_AD_MARK", s[0]));
								}
								if(!TextUtils.isEmpty(s[1])) {
									AppConfig.debug("TraceLog", "私有 广告屏蔽 标记 = " + s[1]);
									t.evaluateScript(privateAdBlockScript.replace("PRISARIO_AD_MARK", s[1]));
								}
							}
						}
					}).execute(webView.pageInfo.getUrl());
				}
			}
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, final Message resend) {
		DialogHelper.DialogBuilder builder = WebUtils.createDialogBuilder(activity);
		builder.title = activity.getString(ToastMessages.resubmitTitle);
		builder.message = activity.getString(ToastMessages.resubmitMessage);
		builder.positiveText = activity.getString(ToastMessages.resend);
		builder.negativeText = activity.getString(ToastMessages.cancel);
		builder.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				resend.sendToTarget();
			}
		};
		builder.negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dontResend.sendToTarget();
			}
		};
		DialogHelper.show(activity, builder);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (pageListener != null) {
			pageListener.onPageFinished(view, url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Resets the download state before notifying the listener, so the listener sees empty
		// lists for the new page.
		this.downloadFiles.clear();
		this.pendingDownloadFiles.clear();
		this.allowDownload = true;
		if (pageListener != null) {
			pageListener.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Logged only in debug mode; after that the base handler runs and then the listener gets
		// the same error details.
		if(AppConfig.debugMode) {
			Log.e("CustomWebViewClient", "onReceivedError->errorCode:" + errorCode + "\ndescription:" + description + "\nfailingUrl:" + failingUrl);
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (pageListener != null) {
			pageListener.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
		DialogHelper.DialogBuilder builder = WebUtils.createDialogBuilder(activity);
		builder.title = activity.getString(ToastMessages.securityTitle);
		builder.contentView = activity.getLayoutInflater().inflate(LayoutIds.dialogHttpAuth, null);
		final AppCompatEditText usernameField = builder.contentView.findViewById(ViewIds.username);
		final AppCompatEditText passwordField = builder.contentView.findViewById(ViewIds.password);
		ViewUtils.tintEditText(usernameField , WebUtils.getEditTextColor(activity.getResources()));
		ViewUtils.tintEditText(passwordField , WebUtils.getEditTextColor(activity.getResources()));
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		builder.positiveText = activity.getString(ToastMessages.login);
		builder.negativeText = activity.getString(ToastMessages.cancel);
		builder.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String userName = ClipboardHelper.getText(usernameField);
				String password = ClipboardHelper.getText(passwordField);
				handler.proceed(userName, password);
			}
		};
		builder.negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.cancel();
			}
		};
		ThemeManager.getInstance().applyTheme(builder.contentView);
		DialogHelper.show(activity, builder);
	}

	@Override
	public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
		// 用户设置为忽略的证书错误类型直接放行
		if(error != null && error.getPrimaryError() >= 0 && BitUtils.hasBit(PrefsManager.getInstance().getIgnoredSslErrors(), 1 << error.getPrimaryError())) {
			handler.proceed();
			return;
		}
		// 由 Russian Trusted Sub CA 签发的不受信任证书不弹窗
		if(error != null && error.getCertificate() != null && error.getPrimaryError() == SslError.SSL_UNTRUSTED && error.getCertificate().getIssuedBy() != null) {
			String msg = error.getCertificate().getIssuedBy().getDName();
			if(!TextUtils.isEmpty(msg) && msg.contains("Russian Trusted Sub CA") && msg.contains("The Ministry of Digital Development and Communications")) {
				return;
			}
		}
		DialogHelper.DialogBuilder builder = WebUtils.createDialogBuilder(activity);
		builder.title = activity.getString(ToastMessages.securityTitle);
		builder.message = activity.getString(ToastMessages.sslErrorMessage);
		// The dialog cannot be dismissed, so the user must choose between proceed and cancel, and
		// each choice makes one call on the handler.
		builder.cancelable = false;
		builder.positiveText = activity.getString(ToastMessages.proceedAnyway);
		builder.negativeText = activity.getString(ToastMessages.cancel);
		builder.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.proceed();
			}
		};
		builder.negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.cancel();
			}
		};
		DialogHelper.show(activity, builder);
	}

	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		AppConfig.warn("CustomWebViewClient", "onRenderProcessGone .... url:" + (view == null ? "" : view.getUrl()));
		if (pageListener != null) {
			String url = "about:blank";
			if (view != null) {
				url = view.getUrl();
				view.clearCache(false);
			}
			pageListener.onReceivedError(view, 0, "onRenderProcessGone", url);
			return true;
		}
		return super.onRenderProcessGone(view, detail);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		// Redraws only while the view is visible on screen.
		if (view.isShown())
			view.postInvalidate();
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		downloadFiles.clear();
		pendingDownloadFiles.clear();
		allowDownload = true;
		if (url.startsWith("mailto:")) {
			openMailto(view, url);
			return true;
		} else if (url.startsWith("tel:")) {
			dialTel(url);
			return true;
		} else if (url.startsWith("market://") || url.startsWith("http://play.google.com/store/apps")
				|| url.startsWith("https://play.google.com/store/apps")) {
			if (WebUtils.openInApp(activity, "com.android.vending", url))
				return true;
		} else if (url.startsWith("http://maps.google.com") || url.startsWith("https://maps.google.com")) {
			if (WebUtils.openInApp(activity, "com.google.android.apps.maps", url))
				return true;
		} else if (url.startsWith("http://www.youtube.com") || url.startsWith("https://www.youtube.com")) {
			if (WebUtils.openInApp(activity, "com.google.android.youtube", url))
				return true;
		} else if (url.startsWith("intent://")) {
			if (WebUtils.handleIntentUrl(activity, url))
				return true;
			if (url.startsWith("intent://www.google.com"))
				return true;
		} else if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")
				&& !url.startsWith("javascript://") && !url.startsWith("inline://") || isAppScheme(url)) {
			// If an activity can open the URL, a popup shows for 5000 ms and the app opens only
			// when its action is tapped. Otherwise every such URL except cid: is swallowed, and
			// cid: falls through to a normal load.
			final ResolveInfo resolveInfo = WebUtils.resolveActivity(packageManager, url);
			if (resolveInfo != null) {
				String message = String.format(view.getContext().getString(ToastMessages.openWithApp), resolveInfo.activityInfo.loadLabel(packageManager));
				String action = view.getContext().getString(ToastMessages.open);
				popup.ActionPopup.make(view.getContext(), message, action, 5000, new popup.ActionPopup.OnActionClickListener() {
					@Override
					public void onClick(View v) {
						WebUtils.openExternal(activity, url);
					}
				}).show();
				return true;
			}
			if (!url.startsWith("cid:"))
				return true;
		}
		// The base result is only used for the debug log; the method always ends by returning
		// false, so the WebView loads any URL that reaches this point.
		boolean ret = super.shouldOverrideUrlLoading(view, url);
		if(AppConfig.debugMode && !ret)
			Log.e("CustomWebViewClient", "shouldOverrideUrlLoading false -->" + url);
		return false;
	}
}
