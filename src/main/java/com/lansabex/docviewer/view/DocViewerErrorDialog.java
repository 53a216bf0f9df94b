/*
 * Shows a full-screen translucent error dialog titled with the app's name, whose button, and by
 * default the back key, finish the hosting activity. The lock-screen and touch-outside flags must
 * be set before onCreateDialog builds the dialog, which inflates the layout, applies window flags
 * and wires the button, the dim area and the key handling. show replaces any fragment already
 * added under the same tag, and dismissal is passed on to onDismissListener.
 */
package com.lansabex.docviewer.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansabex.docviewer.R;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DocViewerErrorDialog extends DialogFragment implements DialogInterface.OnDismissListener{

	public static final String TAG = DocViewerErrorDialog.class.getSimpleName();
	public Context mContext;
	
	public TextView mTitleView;
	public TextView mSubContentsView;
	public TextView mRightBtnView;
	
	/**
	 * Both flags are read only in onCreateDialog, so changing them after the dialog is created has
	 * no effect.
	 */
	public boolean mCloseOnTouchOutSideEnable = false;
	public boolean mIsShowonLockscreen = false;
	
	public DialogInterface.OnDismissListener onDismissListener = null;
	/**
	 * The default handler finishes the activity whatever key it gets, but the dialog passes it
	 * only back-key events.
	 */
	public DialogInterface.OnKeyListener onKeyListener;
	
	public boolean isFailToUpdate = false;
	
	public DocViewerErrorDialog() {
		super();
		mIsShowonLockscreen = false;
		mCloseOnTouchOutSideEnable = false;
		
		onKeyListener = new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Activity activity = getActivity();
    			if (activity != null) {
    				activity.finish();
    			}
				return true;
			}
		};
	}
	
	private String getApplicationName() {
		if (getActivity() == null) {
			return "Error";
		}
		
		ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
		
	    // A labelRes of 0 means the label is not a resource, so the literal label is used instead;
	    // without an activity the title is "Error".
	    int stringId = applicationInfo.labelRes;
	    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
	}
	
	public static boolean isExistFragment(FragmentManager manager, String tag) {
		// A null manager counts as having no such fragment.
		if(manager == null) return false;

		if (manager.findFragmentByTag(tag) != null) {
			return true;
		}

		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);  
	}
	
	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// When the fragment is not attached, no dialog is built.
		if (getActivity() == null) {
			return null;
		}
		mContext = getActivity();
		
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.layout_docview_error);
		if(!getActivity().isFinishing())
			dialog.show();
		
	    // Any failure in this block, including a missing userActivityTimeout field for the
	    // reflective write, is only logged and skips setAttributes.
	    try {
	    	WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
	        if(mIsShowonLockscreen)	{
	        	layoutParams.flags |= (WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        	layoutParams.getClass().getField("userActivityTimeout").setLong(layoutParams, 5000);
	        } else {
	        	layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
	        }
	        dialog.getWindow().setAttributes(layoutParams);
		} catch(Exception e) {
			Log.e("set flags error", "SSE");
		}
			
		dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
		
		mTitleView = dialog.findViewById(R.id.alert_title);
		mTitleView.setText(getApplicationName());
		mSubContentsView = dialog.findViewById(R.id.alert_sub_contents);
		
		mRightBtnView = dialog.findViewById(R.id.alert_right_btn);
		mRightBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Activity activity = getActivity();
	    		if (activity != null) {
	    			activity.finish();
	    		}
			}
		});
		
		// Taps on the dim layer dismiss the dialog only when this flag is set.
		if (mCloseOnTouchOutSideEnable) {
			View dim = dialog.findViewById(R.id.alert_dim_layout);
			dim.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			if(v.getId() == R.id.alert_dim_layout) {
	    				dialog.dismiss();
	    			}
	    		}
	    	});
			
			View popup = dialog.findViewById(R.id.alert_layout);
			// A null listener still makes the popup clickable, so taps inside it are consumed and
			// do not reach the dim layer behind it.
			popup.setOnClickListener(null);
		}
		
		if(onKeyListener != null) {

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					try {
						// The key action is not checked, so both the press and the release of back
						// are forwarded; every back event is consumed and other keys pass through.
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							
							if(onKeyListener != null) {
								onKeyListener.onKey(dialog, keyCode, event);
							}
							
							return true;
						}
					}catch(Exception e) {
						Log.e(TAG, "KeyCode - Exception");
					}
					return false;
				}
			});
		}

		return dialog;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog){
		super.onDismiss(dialog);
		// The outside listener runs after the fragment's own dismiss handling.
		if(onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		setShowsDialog(false);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		// A missing manager or an empty tag shows nothing and is only logged.
		if(manager == null || TextUtils.isEmpty(tag)){
			Log.e(TAG, "show() Contain invalid value");
			return;
		}

		FragmentManager fm = manager;
		FragmentTransaction ft = fm.beginTransaction();
		// Removing an existing fragment with this tag in the same transaction as the add keeps at
		// most one fragment per tag.
		if (isExistFragment(fm, tag)) {
			Fragment frag = fm.findFragmentByTag(tag);
			frag.getTag().toString();
			ft.remove(frag);
		}
		ft.add(this, tag);
		// This commits even after the activity has saved its state, at the cost that the change
		// may be lost on restore.
		ft.commitAllowingStateLoss();
	}

}
