/*
 * A drawing-mode toolbar that inflates its own layout and lets the user pick a pen colour, the
 * highlight draw type, undo, redo and erase all; it shows and hides itself with animations. Colour
 * and draw type live in static fields shared by every instance, while undo, redo, erase and type
 * changes go to one OnDrawingToolChangedListener. Each state change ends in refreshButtonUI, which
 * reads mIsDrawingMode to choose between the shrink-out and stretch-in animations and to update
 * the button icons. While attached, the widget also receives the enter and exit drawing-mode UI
 * events through DocEventHandler.
 */
package com.lansabex.docviewer.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.util.DocEventHandler;
import com.lansabex.docviewer.util.GraphicUtil;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class DrawingToolWidget extends RelativeLayout implements View.OnClickListener, DocEventHandler.Callback {

	public interface OnDrawingToolChangedListener {
		public void onDrawTypeChanged(int preDrawType, int nextDrawType);
		public void onEraseAll();


		public void onUndo();
		public void onRedo();
	}
	
	public final static String TAG = "[DrawingToolWidget]::";
	
	public Context mContext;
	public LinearLayout mMainTools;
	
	public ImageButton mButtonColor;
	public ImageButton mButtonExit;
	public ImageButton mButtonEraseAll;
	public ImageButton mButtonHighlight;
	
	public LinearLayout mLlColor;

	/**
	 * These are static, so the chosen colour and draw type are kept across widget instances; each
	 * colour value set in onClick needs a case in getColorIcon.
	 */
	public static int mCurrentColor = 255;
	public static int mCurrentDrawType = 16;
	/**
	 * Set through setDrawingMode; refreshButtonUI shows the tools only while it is true.
	 */
	public boolean mIsDrawingMode = false;
	
	
	/**
	 * These are the bounds of the main tool row relative to its parent, refreshed on each layout
	 * pass of that row.
	 */
	public final RectF mViewRect = new RectF();

	/**
	 * Only entering and leaving drawing mode are delivered to handleUiEvent.
	 */
	public final DocEventHandler.EventFilter mEventFilter = 
			new DocEventHandler.EventFilter(
					Arrays.asList(
							DocEventHandler.UI_EVENT_ENTER_DRAWING_MODE,
							DocEventHandler.UI_EVENT_EXIT_DRAWING_MODE));

	
	public OnDrawingToolChangedListener listener = null;
	
	public RectF getViewRect() {
		return mViewRect;
	}

	/**
	 * Maps a stored colour to its chip icon, so 57087 from the yellow button gives
	 * color_chip_yellow; any value without a case gets the black chip.
	 */
	private int getColorIcon(int color) {
		switch(color) {
			case 255:
				return R.drawable.color_chip_red;
			case 57087:
				return R.drawable.color_chip_yellow;
			case 7237230:
				return R.drawable.color_chip_black;
			case 8441905:
				return R.drawable.color_chip_green;
			case 16711860:
				return R.drawable.color_chip_purple;
			case 16777215:
				return R.drawable.color_chip_white;
			default:
				return R.drawable.color_chip_black;
		}
	}

	public DrawingToolWidget(Context context) {
		super(context);
		init(context);
	}

	public DrawingToolWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawingToolWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Animation inAnimation;
	public Animation outAnimation;
	public Animation fadeOutAnimation;
	
	private void init(Context context) {

		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this widget as the root, the inflater attaches the layout and returns the root
		// itself, so the cast yields this instance.
		DrawingToolWidget view = (DrawingToolWidget) inflater.inflate(R.layout.drawing_control_widget, this);
		
		inAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_stretch_in);
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_shrink_out);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override 
			public void onAnimationStart(Animation animation) { 
            } 
			@Override 
			public void onAnimationRepeat(Animation animation) { 
            } 
			@Override 
			public void onAnimationEnd(Animation animation) { 
				// The widget becomes GONE only when the shrink animation ends, not when it starts,
				// and only if drawing mode has not been entered again meanwhile.
				if(!mIsDrawingMode) setVisibility(View.GONE);
            } 
		});
		fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out);
		
		// View 정보 
		mButtonExit = view.findViewById(R.id.btn_drawing_exit);

		mMainTools = view.findViewById(R.id.drawing_main_tool);
		// Keeps the bounds that getViewRect returns in step with the tool row's layout.
		mMainTools.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				mViewRect.set(left, top, right, bottom);
			}
		});

		mButtonColor = view.findViewById(R.id.color_btn);
		mButtonHighlight = view.findViewById(R.id.highlight_btn);

		mLlColor = view.findViewById(R.id.color_pallet);
		// The colour and undo/redo buttons are not kept in fields, so onClick tells them apart by
		// view id.
		view.findViewById(R.id.black_btn).setOnClickListener(this);
		view.findViewById(R.id.white_btn).setOnClickListener(this);
		view.findViewById(R.id.red_btn).setOnClickListener(this);
		view.findViewById(R.id.purple_btn).setOnClickListener(this);
		view.findViewById(R.id.green_btn).setOnClickListener(this);
		view.findViewById(R.id.yellow_btn).setOnClickListener(this);

		view.findViewById(R.id.undo_btn).setOnClickListener(this);
		view.findViewById(R.id.redo_btn).setOnClickListener(this);

		mButtonEraseAll = view.findViewById(R.id.erase_btn);
		

		// 리스너 설정
		mButtonExit.setOnClickListener(this);
		mButtonColor.setOnClickListener(this);
		mButtonHighlight.setOnClickListener(this);
		mButtonEraseAll.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Exit does not change mIsDrawingMode here; it asks ContentsManager to leave drawing mode
		// and broadcasts a request to show the toolbar.
		if (viewId == R.id.btn_drawing_exit) {			
			ContentsManager.getInstance().exitDrawingMode(); //Drawing Mode 종료
			DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_SHOW_TOOLBAR);
		} 
		else if(viewId == R.id.color_btn) {
			// This button toggles the palette, while each later branch below closes it.
			mLlColor.setVisibility(mLlColor.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		else if(viewId == R.id.highlight_btn) {
			// Highlight Type 변경
			int oldDrawType = mCurrentDrawType;
			
			// Highlight is the only draw type this widget selects, so the listener may get the
			// same value as both old and new type.
			mCurrentDrawType = 16;
			
			mLlColor.setVisibility(View.GONE);
			
			if(listener != null) listener.onDrawTypeChanged(oldDrawType, mCurrentDrawType);
		}
		else if(viewId == R.id.undo_btn) {
			if(listener != null) listener.onUndo();
			mLlColor.setVisibility(View.GONE);
		}
		else if(viewId == R.id.redo_btn) {
			if(listener != null) listener.onRedo();
			mLlColor.setVisibility(View.GONE);
		}
		else if(viewId == R.id.erase_btn) {
			if(listener != null) listener.onEraseAll();	
			mLlColor.setVisibility(View.GONE);
		}
		else if(viewId == R.id.yellow_btn) {
			 // A colour pick only updates the shared field; the matching chip icon appears through
			 // the refresh at the end of onClick.
			 mCurrentColor = 57087;
			 mLlColor.setVisibility(View.GONE);
		}
		else if(viewId == R.id.green_btn) {
			 mCurrentColor = 8441905;
			 mLlColor.setVisibility(View.GONE);
		}
		else if(viewId == R.id.purple_btn) {
			 mCurrentColor = 16711860;
			 mLlColor.setVisibility(View.GONE);
		}
		else if(viewId == R.id.red_btn) {
			 mCurrentColor = 255;
			 mLlColor.setVisibility(View.GONE);
		}
		else if(viewId == R.id.white_btn) {
			 mCurrentColor = 16777215;
			 mLlColor.setVisibility(View.GONE);
		}
		else if(viewId == R.id.black_btn) {
			 mCurrentColor = 7237230;
			 mLlColor.setVisibility(View.GONE);
		}

		// Every click ends here, so the colour chip and the colour button background always match
		// the new state.
		refreshButtonUI("onClick");
	}


	/**
	 * DrawingToolWidget 의 Draw Type & Color 버튼 상태 갱신
	 */
	private void refreshButtonUI(String debugMsg) {
		// Leaving drawing mode closes the palette and, if the widget is showing, starts the
		// shrink-out; the outAnimation end listener then makes the widget GONE.
		if(!mIsDrawingMode) {
			mLlColor.setVisibility(View.GONE);
			if(getVisibility() == View.VISIBLE) {
				mMainTools.clearAnimation();
				mMainTools.startAnimation(outAnimation);
			}
			
			return;
		}
		
		// DrawingToolWidget View Visible
		if(getVisibility() != View.VISIBLE || (outAnimation.hasStarted() && !outAnimation.hasEnded())) {
			setVisibility(View.VISIBLE);
			
			mMainTools.clearAnimation();
			mMainTools.startAnimation(inAnimation);
		}

		mButtonEraseAll.setVisibility(View.VISIBLE);
		
		// Highlight is always drawn as selected because it is the only draw type.
		mButtonHighlight.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.draw_mode_highlight_selected));
		mButtonHighlight.setBackgroundColor(ContextCompat.getColor(mContext, R.color.icon_button_checked));
		
		
		mButtonColor.setImageDrawable(ContextCompat.getDrawable(mContext, getColorIcon(mCurrentColor)));
		// The colour button looks checked only while the palette is open.
		if(mLlColor.getVisibility() == View.VISIBLE) {
			mButtonColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.icon_button_checked));
		} else {
			mButtonColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.meeting_list_bg_selector));
		}
	}

	@Override
	public void handleUiEvent(int type, Message msg) {
		hashCode();

		// Both events only trigger a refresh; what is shown depends on mIsDrawingMode, not on
		// which event arrived.
		switch (type) {
		case DocEventHandler.UI_EVENT_ENTER_DRAWING_MODE:
			refreshButtonUI("UI_EVENT_ENTER_DRAWING_MODE");
			break;
		case DocEventHandler.UI_EVENT_EXIT_DRAWING_MODE:
			refreshButtonUI("UI_EVENT_EXIT_DRAWING_MODE");
			break;
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 최초 reload
		refreshButtonUI("onAttachedToWindow");
		// Registration comes after the first refresh, so the widget already matches mIsDrawingMode
		// when events start to arrive.
		DocEventHandler.registerReceiver(this, mEventFilter);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Event delivery stops once the view leaves the window, pairing with the registration in
		// onAttachedToWindow.
		DocEventHandler.unregisterReceiver(this);
	}
	
	public void setOnDrawingChangedListener(OnDrawingToolChangedListener listener) {
		this.listener = listener;
	}

	public void setDrawingMode(boolean isDraw) {
		mIsDrawingMode = isDraw;
		refreshButtonUI("setDrawingMode");
	}

	/**
	 * Closes the palette and refreshes the buttons without changing mIsDrawingMode.
	 */
	public void startDrawing() {
		mLlColor.setVisibility(View.GONE);
		refreshButtonUI("startDrawing");
	}
	
	/**
	 * Sets the left margins of the exit button, the main tool row and the palette from dimension
	 * resources, whatever the current orientation.
	 */
	public void setOrientation() {
		
		// 위젯 버튼 위치 조정 : Exit 버튼 이동
		RelativeLayout.LayoutParams exitButtonParam = (RelativeLayout.LayoutParams) mButtonExit.getLayoutParams();
		exitButtonParam.leftMargin = GraphicUtil.dimenToPx(getContext(), R.dimen.main_bottom_menu_side_button_margin);
		mButtonExit.setLayoutParams(exitButtonParam);
		
		// 위젯 버튼 위치 조정 : main_tool, color_tool 위치 
		RelativeLayout.LayoutParams mainToolLayout = (RelativeLayout.LayoutParams) mMainTools.getLayoutParams();
		mainToolLayout.leftMargin = GraphicUtil.dimenToPx(getContext(), R.dimen.main_bottom_menu_drawing_tool_margin_start);
		mMainTools.setLayoutParams(mainToolLayout);

		RelativeLayout.LayoutParams colorLayout = (RelativeLayout.LayoutParams) mLlColor.getLayoutParams();
		colorLayout.leftMargin = GraphicUtil.dimenToPx(getContext(), R.dimen.main_bottom_menu_drawing_tool_margin_start);
		mLlColor.setLayoutParams(colorLayout);
	}


	public void setIntersect(boolean isIntersect) {
		// INVISIBLE rather than GONE keeps the tool row's space, so no layout change occurs and
		// mViewRect keeps its bounds while the row is hidden.
		if(isIntersect) {
			if(mMainTools.getVisibility() == View.VISIBLE) {
				mMainTools.clearAnimation();
				mMainTools.startAnimation(fadeOutAnimation);
				mMainTools.setVisibility(View.INVISIBLE);
			}
		} else {
			// Showing the row again is immediate, with no animation.
			if(mMainTools.getVisibility() != View.VISIBLE) {
				mMainTools.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
