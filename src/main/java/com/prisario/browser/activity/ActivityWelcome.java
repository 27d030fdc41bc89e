/*
 * Acts as the launch gate in front of ActivityMain. setupViews sends a re-launch straight to
 * ActivityMain when the app is already started and this is not the task root. It skips permission
 * checks below API 23, and otherwise requests any missing storage and fine-location permission
 * with request code 1. onRequestPermissionsResult acts only on the storage answer and shows a
 * non-cancelable explanation dialog on denial, while onActivityResult rechecks storage when a
 * result with code 100 arrives.
 */
package com.prisario.browser.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.android.ijoysoftlib.ads.AdManager;
import com.prisario.browser.util.BrowserUtil;
import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;
import com.lb.library.SdkUtil;
import com.lb.library.dialog.DialogParams;
import com.lb.library.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import net.fast.web.browser.R;

public class ActivityWelcome extends ActivityBase
{
	/**
	 * Initializes ads and marks the app as started before leaving. It copies the launching
	 * intent's data URI and MIME type onto the ActivityMain intent, so a link that opened the app
	 * is carried through.
	 */
	private void startMainActivity()
	{
		AdManager.init(getApplicationContext());
		ActivityTracker.getInstance().markAppStarted();
		Intent intent = new Intent(this, ActivityMain.class);
		Intent data = getIntent();
		if (data != null && data.getData() != null)
		{
			intent.setDataAndType(data.getData(), data.getType());
		}
		startActivity(intent);
		AndroidUtil.end(this);
	}

	@Override
	protected final void setupViews(Bundle savedInstanceState)
	{
		// A launch into an existing task jumps straight to ActivityMain with no transition
		// animation and closes this screen, skipping permissions and ad setup.
		if (!isTaskRoot() && ActivityTracker.getInstance().isAppStarted())
		{
			AndroidUtil.start(this, ActivityMain.class);
			overridePendingTransition(0, 0);
			finish();
			return;
		}
		if (!SdkUtil.isAtLeast(23))
		{
			startMainActivity();
			return;
		}
		List<String> permissions = new ArrayList<String>();
		// -1 is PackageManager.PERMISSION_DENIED. Every missing permission is collected so both
		// can be asked for in one request.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1)
		{
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == -1)
		{
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (permissions.size() > 0)
		{
			requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
		}else{
			startMainActivity();
		}
	}


	@Override
	protected final int getLayoutId()
	{
		return -1;
	}
	
	@Override
	protected final boolean shouldSkipWelcome()
	{
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1)
			{
				startMainActivity();
			}else{
				AndroidUtil.end(this);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 1)
		{
			return;
		}
		int index = -1;
		for (int i = 0; i < permissions.length; i++)
		{
			if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				index = i;
			}
		}
		// An empty result, as when the request is interrupted, returns without starting
		// ActivityMain or showing a dialog.
		if (grantResults.length <= 0 )
		{
			return;
		}
		// Storage was not part of the request, for example when only location was missing, so the
		// location outcome is ignored and startup continues.
		if (index == -1)
		{
			startMainActivity();
			return;
		}
		if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
		{
			startMainActivity();
		}else if (grantResults[index] == PackageManager.PERMISSION_DENIED)
		{
			// ask is false once the system will no longer show the rationale, as after a refusal
			// with "don't ask again". The message and positive button then switch to that case's
			// text, and the confirm listener is told which case applies.
			boolean ask = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			DialogParams dialog = BrowserUtil.createDialogParams(this);
			dialog.cancelable = false;
			dialog.canceledOnTouchOutside = false;
			dialog.title = getString(R.string.m_permission_title);
			dialog.message = getString(ask ? R.string.m_permission_message : R.string.m_permission_storage_ask_again);
			dialog.negativeListener = new PermissionCancelListener(this);
			dialog.negativeText = getString(R.string.cancel);
			dialog.positiveListener = new PermissionConfirmListener(this, ask);
			dialog.positiveText = getString(ask ? R.string.confirm : R.string.m_permission_positive);
			dialog.dismissListener = new PermissionDismissListener(this);
			DialogUtil.showDialog(this, dialog);
		}
	}
}
