/*
 * Draws a fast-scroll strip beside a RecyclerView: a line, a moving bubble and a handle TextView
 * that shows the first letter of a section name. Scroll events move the handle to match the list
 * and set its letter, and touch drags move the handle and scroll the list to the matching
 * position. Each scroll or drag cancels a pending hide, and 500 ms without either runs
 * HideRunnable, which fades the handle and hides all three views. A setup method must run first,
 * since it attaches the scroll listener and fills the section names the letters come from.
 */
package com.seltavik.cg.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;

import java.util.ArrayList;

import models.CategoryItem;
import models.CategoryItem2;

public class FastScroller extends LinearLayout {

	private View bubbleView;
	private View handleView;
	private View lineView;

	private RecyclerView recyclerView;
	/**
	 * Names in adapter order, indexed by item position in the scroll listener; null until a setup
	 * method runs.
	 */
	private ArrayList sectionNames;
	/**
	 * Height of this view in pixels, set in onSizeChanged; both position mappings scale by it.
	 */
	private int height;
	/**
	 * A single instance, so removeCallbacks cancels the one pending hide before a new one is
	 * posted.
	 */
	private final HideRunnable hideRunnable = new HideRunnable();
	private final ScrollListener scrollListener = new ScrollListener();
	/**
	 * The running hide animation, kept so that a new drag can cancel it; its listener sets it back
	 * to null.
	 */
	private AnimatorSet animator = null;
	private boolean visible = true;
	/**
	 * True from a show until HideRunnable runs; while it is true, a drag anywhere on the view is
	 * taken.
	 */
	private boolean shown = false;

	public void setupWithAdapter(RecyclerView recyclerView,
			ArrayList categoryItems) {
		this.recyclerView = recyclerView;
		this.sectionNames = new ArrayList();
		// Each item must be a CategoryItem2, or the cast throws ClassCastException.
		for (int i = 0; i < categoryItems.size(); i++) {
			this.sectionNames.add(((CategoryItem2) categoryItems.get(i))
					.getName());
		}
		recyclerView.addOnScrollListener(scrollListener);
	}

	public void setupWithSections(RecyclerView recyclerView,
			ArrayList sections, boolean largePreview) {
		this.recyclerView = recyclerView;
		sectionNames = new ArrayList();
		for (int i = 0; i < sections.size(); i++) {
			sectionNames.add(((CategoryItem) sections.get(i)).getName());
		}
		recyclerView.addOnScrollListener(scrollListener);
	}

	public FastScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Arguments come in the order min, max, value: clamp(0, 900, 1200) gives 900. When max is
	 * below min, max wins.
	 */
	private int clamp(int min, int max, int value) {
		return Math.min(Math.max(min, value), max);
	}

	private void setPosition(float y) {
		// Maps y to the same fraction of each view's free travel. Example: height 1000, a bubble
		// of 100 and y 500 give pos 0.5 and bubble y 450; a handle of 60 gets 0.5 times 940, which
		// is 470.
		float pos = y / (float) height;
		int bubbleHeight = bubbleView.getHeight();
		bubbleView.setY(clamp(0, height - bubbleHeight,
				(int) (pos * (float) (height - bubbleHeight))));
		int handleHeight = handleView.getHeight();
		handleView
				.setY(clamp(0, height - handleHeight,
						(int) (pos * (float) (height - handleHeight))));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
	}

	private void setRecyclerViewPosition(float y) {
		if (recyclerView != null) {
			int itemCount = recyclerView.getAdapter().getItemCount();
			float proportion;
			// Snaps to the ends: a bubble at the top gives the first item, and one within 5 px of
			// the bottom gives the last. Example: 50 items with y at half the height give position
			// 25; proportion 1 gives 50, which is clamped to 49.
			if (bubbleView.getY() == 0) {
				proportion = 0f;
			} else if (bubbleView.getY() + bubbleView.getHeight() >= height - 5) {
				proportion = 1f;
			} else {
				proportion = y / (float) height;
			}
			int targetPos = clamp(0, itemCount - 1,
					(int) (proportion * (float) itemCount));
			recyclerView.scrollToPosition(targetPos);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A drag is taken while the handle is shown, or when it starts in the strip at x 75..100
		if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && shown) {
			setPosition(event.getY());
			System.out.println("" + event.getX());
		} else if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && event.getX() > 75 && event.getX() < 100) {
			setPosition(event.getY());
			System.out.println("" + event.getX());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting the finger schedules the hide and consumes the event; other unhandled events
			// also schedule it but go on to the base class.
			getHandler().postDelayed(hideRunnable, 500);
			return true;
		} else {
			getHandler().postDelayed(hideRunnable, 500);
			return super.onTouchEvent(event);
		}
		// A drag stops a hide in progress and any pending one, then shows the handle again if it
		// was hidden.
		if (animator != null) {
			animator.cancel();
		}
		getHandler().removeCallbacks(hideRunnable);
		if (handleView.getVisibility() == View.INVISIBLE) {
			show();
		}
		setRecyclerViewPosition(event.getY());
		return true;
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setClipChildren(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.fastscroller, this);
		bubbleView = findViewById(R.id.fastscroller_bubble);
		handleView = findViewById(R.id.fastscroller_handle);
		lineView = findViewById(R.id.fastscroller_line);
	}

	/**
	 * Like show, but leaves the handle invisible, so scrolling without a touch shows only the line
	 * and the bubble; the handle's scale and alpha still animate to 1.
	 */
	private void showBubbleOnly() {
		AnimatorSet animatorSet = new AnimatorSet();
		handleView.setPivotX(handleView.getWidth());
		handleView.setPivotY(handleView.getHeight());
		handleView.setVisibility(View.INVISIBLE);
		bubbleView.setVisibility(VISIBLE);
		lineView.setVisibility(VISIBLE);
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(handleView, "scaleX", 0f, 1f)
						.setDuration(100),
				ObjectAnimator.ofFloat(handleView, "scaleY", 0f, 1f)
						.setDuration(100),
				ObjectAnimator.ofFloat(handleView, "alpha", 0f, 1f)
						.setDuration(100));
		animatorSet.start();
		shown = true;
	}

	private void show() {
		AnimatorSet animatorSet = new AnimatorSet();
		handleView.setPivotX(handleView.getWidth());
		handleView.setPivotY(handleView.getHeight());
		handleView.setVisibility(View.VISIBLE);
		bubbleView.setVisibility(VISIBLE);
		lineView.setVisibility(VISIBLE);
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(handleView, "scaleX", 0f, 1f)
						.setDuration(100),
				ObjectAnimator.ofFloat(handleView, "scaleY", 0f, 1f)
						.setDuration(100),
				ObjectAnimator.ofFloat(handleView, "alpha", 0f, 1f)
						.setDuration(100));
		animatorSet.start();
		shown = true;
	}

	private void hide() {
		// Kept in the field rather than a local, so that onTouchEvent can cancel it.
		animator = new AnimatorSet();
		handleView.setPivotX(handleView.getWidth());
		handleView.setPivotY(handleView.getHeight());
		ObjectAnimator scaleXAnim = ObjectAnimator
				.ofFloat(handleView, "scaleX", 1f, 0f).setDuration(100);
		ObjectAnimator scaleYAnim = ObjectAnimator
				.ofFloat(handleView, "scaleY", 1f, 0f).setDuration(100);
		ObjectAnimator alphaAnim = ObjectAnimator
				.ofFloat(handleView, "alpha", 1f, 0f).setDuration(100);
		animator.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
		animator.addListener(new AnimatorListenerAdapter() {
			// Cancel and end do the same work, so a drag that cancels the fade still finds the
			// handle invisible and calls show.
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				handleView.setVisibility(INVISIBLE);
				bubbleView.setVisibility(INVISIBLE);
				lineView.setVisibility(INVISIBLE);
				animator = null;
			}

			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				handleView.setVisibility(INVISIBLE);
				bubbleView.setVisibility(INVISIBLE);
				lineView.setVisibility(INVISIBLE);
				animator = null;
			}
		});
		animator.start();
	}

	private class ScrollListener extends RecyclerView.OnScrollListener {
		public void onScrolled(RecyclerView rv, int dx, int dy) {
			getHandler().removeCallbacks(hideRunnable);
			if (handleView.getVisibility() == View.INVISIBLE) {
				showBubbleOnly();
			}
			getHandler().postDelayed(hideRunnable, 500);

			View item = recyclerView.getChildAt(0);
			// An empty list has no first child and no position to show.
			if (item == null) {
				return;
			}
			int firstVisibleItemPosition = recyclerView
					.getChildAdapterPosition(item);
			// The last visible item. Example: first 10 with 6 children gives 15.
			int lastVisibleItemPosition = firstVisibleItemPosition
					+ recyclerView.getChildCount() - 1;
			int itemCount = recyclerView.getAdapter().getItemCount();

			// visible is true only with more than 4 children, since first never exceeds last once
			// a child exists.
			if (firstVisibleItemPosition <= lastVisibleItemPosition
					&& recyclerView.getChildCount() > 4) {
				visible = true;
			} else {
				visible = false;
			}

			int pos;
			// At the top pos is 0, and at the last item it is itemCount - 1, so the handle reaches
			// both ends; otherwise pos is the first visible item. Example: first 10, last 15 and
			// 40 items give pos 10 and proportion 0.25.
			if (firstVisibleItemPosition == 0) {
				pos = 0;
			} else if (lastVisibleItemPosition == itemCount - 1) {
				pos = itemCount - 1;
			} else {
				pos = firstVisibleItemPosition;
			}
			// The handle shows the first letter of the last visible item, or of the first one when few are visible
			if (sectionNames != null && sectionNames.size() > 0) {
				if (visible) {
					// Pulls the index back to the last name: with 12 names, a last position of 15
					// becomes 11.
					while (lastVisibleItemPosition >= sectionNames.size()) {
						lastVisibleItemPosition--;
					}
					// An empty name makes charAt throw StringIndexOutOfBoundsException, a subclass
					// of IndexOutOfBoundsException, so that case is caught here too.
					try {
						((TextView) handleView).setText(String
								.valueOf(((String) sectionNames.get(lastVisibleItemPosition))
										.charAt(0)));
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				} else {
					try {
						((TextView) handleView).setText(String
								.valueOf(((String) sectionNames
										.get(firstVisibleItemPosition))
										.charAt(0)));
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
			float proportion = (float) pos / (float) itemCount;
			setPosition(height * proportion);
		}
	}

	private class HideRunnable implements Runnable {
		public void run() {
			// With shown cleared, only a drag that starts in the strip brings the handle back.
			shown = false;
			hide();
		}
	}
}
