/*
 * Pull-to-refresh container that slides a header above the inflated ListView by changing the
 * header's top margin. Touch events on the list drive a four-state machine held in currentStatus.
 * Releasing in RELEASE_TO_REFRESH calls the listener once and blocks further pulls until
 * finishRefreshing() resets the state to FINISHED. setHeader is the one place that changes status,
 * margin, label and spinner together.
 */
package com.dalreria.park.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalreria.park.R;

/**
 * 下拉刷新：纵向 LinearLayout，顶部是隐藏的刷新头（pull_to_refresh），布局里的唯一子控件是 ListView。
 * 列表在顶端时下拉露出刷新头，拉过头部高度后松手即在主线程调用 onRefresh()；
 * finishRefreshing() 可在任意线程调用，收起刷新头。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private PullToRefreshListener mListener;
	private View header;
	private TextView description;
	private ProgressBar progressBar;
	private ListView listView;
	private LayoutParams headerLayoutParams;
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown = -1;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		description = (TextView) header.findViewById(R.id.description);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayoutParams = (LayoutParams) header.getLayoutParams();
		// 刷新头布局的高度是固定值，上边距取其负值即隐藏
		hideHeaderHeight = -headerLayoutParams.height;
		headerLayoutParams.topMargin = hideHeaderHeight;
		addView(header, 0, headerLayoutParams);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header was added at index 0 in the constructor, before the layout's own children, so
		// the ListView sits at index 1.
		listView = (ListView) getChildAt(1);
		listView.setOnTouchListener(this);
	}

	// id 用来区分各页面；本控件不记录刷新时间，故不使用
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	public void finishRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				// Resetting to FINISHED is what lets onTouch start a new pull.
				setHeader(STATUS_REFRESH_FINISHED, hideHeaderHeight);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While refreshing or scrolled down, the list handles the gesture itself, and the cleared
		// yDown makes a later move measure from where the list reached the top.
		if (currentStatus == STATUS_REFRESHING || !isListAtTop()) {
			yDown = -1;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (yDown < 0)
				yDown = event.getRawY();
			int distance = (int) (event.getRawY() - yDown);
			if (currentStatus == STATUS_REFRESH_FINISHED) {
				// Moves within the system touch slop stay with the list, so taps and small scrolls
				// still work.
				if (distance <= touchSlop)
					return false;
				// 开始下拉：取消列表自己的点击和长按
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// Calling onTouchEvent directly rather than dispatchTouchEvent keeps this cancel
				// from coming back through this listener.
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			// The header moves at half the finger distance: with a 60 px header (hideHeaderHeight
			// -60), a 150 px drag gives 75 - 60 = 15 > 0 and means release to refresh, while a 100
			// px drag gives -10 and is still a pull. Upward drags clamp to fully hidden.
			int top = Math.max(distance / 2, 0) + hideHeaderHeight;
			setHeader(top > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH, top);
			// Consuming the move stops the list from scrolling while the header is pulled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			yDown = -1;
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				// Margin 0 shows the whole header during the refresh, and the listener runs on
				// this touch thread.
				setHeader(STATUS_REFRESHING, 0);
				if (mListener != null)
					mListener.onRefresh();
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				setHeader(STATUS_REFRESH_FINISHED, hideHeaderHeight);
			}
			break;
		}
		// Down and up events are not consumed, so the list still gets them.
		return false;
	}

	private boolean isListAtTop() {
		View first = listView.getChildAt(0);
		// An empty list counts as being at the top.
		return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
	}

	private void setHeader(int status, int topMargin) {
		currentStatus = status;
		headerLayoutParams.topMargin = topMargin;
		header.setLayoutParams(headerLayoutParams);
		description.setText(status == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新" : status == STATUS_REFRESHING ? "正在刷新…" : "下拉可以刷新");
		progressBar.setVisibility(status == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
	}
}
