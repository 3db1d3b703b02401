package com.pridelin.market.control;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridelin.market.R;

import java.util.ArrayList;

/**
 * Popup that lists queued ActionItems in a scrollable track. It opens above or below the anchor,
 * on whichever side has more screen room, with an arrow at the anchor's centre.
 */
public class QuickActionPopup extends BasePopupWindow {
    private final Context m_context;

    private final LayoutInflater m_inflater;

    private final View m_popupView;

    private ScrollView m_scroller;

    private int m_animStyle;

    private final ImageView m_arrowDown;

    private final ImageView m_arrowUp;

    private ViewGroup m_trackContainer;

    private ArrayList m_actionItems = new ArrayList();

    /**
     * Constructor.
     * 
     * @param anchor
     *            {@link View} on where the popup screen should be displayed
     */
    public QuickActionPopup(View anchor) {
        super(anchor);
        m_context = this.anchor.getContext();
        m_inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_popupView = (ViewGroup) m_inflater
                .inflate(R.layout.popup, null);
        m_popupView.setFocusable(true);
        m_popupView.setFocusableInTouchMode(true);
        m_popupView.setOnKeyListener(new PopupKeyListener(this));

        m_arrowDown = (ImageView) m_popupView.findViewById(R.id.arrow_down);
        m_arrowUp = (ImageView) m_popupView.findViewById(R.id.arrow_up);

        setContentView(m_popupView);

        m_trackContainer = (ViewGroup) m_popupView.findViewById(R.id.tracks);
        m_scroller = (ScrollView) m_popupView.findViewById(R.id.scroller);
        m_animStyle = 5;
    }

    /**
     * Create an ActionView
     * 
     * @param index
     *            The index of action item (0, 1, 2 ...)
     */
    private View createActionView(String title, Drawable icon,
            View.OnClickListener clickListener, final int index) {
        final LinearLayout actionView = (LinearLayout) m_inflater.inflate(
                R.layout.action_item, null);
        final ImageView imageView = (ImageView) actionView
                .findViewById(R.id.img_line);
        final TextView titleTextView = (TextView) actionView
                .findViewById(R.id.title);

        titleTextView.setTextColor(m_context.getResources().getColor(
                R.color.quickaction_textcolor));

        if (title != null) {
            titleTextView.setText(title);
        }
        if (clickListener != null) {
            actionView.setOnClickListener(clickListener);
        }

        actionView.setBackgroundResource(R.drawable.action_item_btn_last);
        return actionView;
    }

    /**
     * Set the arrow up or down.
     * 
     * @param whichArrow
     *            R.id.arrow_down or R.id.arrow_up
     * @param requestedX
     *            The popup request x position so that the arrow point to the
     *            center of the anchor
     */
    private void positionArrow(final int whichArrow, final int requestedX) {
        final View showArrow = (whichArrow == R.id.arrow_up) ? m_arrowUp
                : m_arrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? m_arrowDown
                : m_arrowUp;

        // Both arrows are positioned using the up arrow's width, so they must be the same width.
        // The width is only valid after showPopup has measured the view.
        final int arrowWidth = m_arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
                .getLayoutParams();

        // This centres the arrow on requestedX. For example, requestedX 100 and arrowWidth 20 give
        // a leftMargin of 90.
        param.leftMargin = requestedX - (arrowWidth) / 2;

        // INVISIBLE rather than GONE, so the hidden arrow keeps its layout space.
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Apply the animation style of the popup, depending on whether it is
     * shown above or below the anchor
     * 
     * @param onTop
     *            true if the popup is shown above the anchor
     */
    private void applyAnimation(int rootWidth, int requestedX, boolean onTop) {
        // Style 5, the constructor default, and any other unlisted value fall to default and leave
        // the popup's animation style unchanged.
        switch (m_animStyle) {
        case 1:
            popup.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                    : R.style.Animations_PopDownMenu_Left);
            break;

        case 2:
            popup.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                    : R.style.Animations_PopDownMenu_Right);
            break;

        case 3:
            popup.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                    : R.style.Animations_PopDownMenu_Center);
            break;

        case 4:
            popup.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
                    : R.style.Animations_PopDownMenu_Reflect);
            break;

        default:
            break;
        }
    }

    /**
     * Set animation style
     * 
     * @param mAnimStyle
     *            animation style: 1 left, 2 right, 3 center, 4 reflect;
     *            the default is 5, which sets no animation style
     */
    public void setAnimStyle(int mAnimStyle) {
        this.m_animStyle = mAnimStyle;
    }

    /**
     * Add action item
     * 
     * @param action
     *            {@link ActionItem}
     */
    public void addItem(ActionItem action) {
        // Items are only queued here. Each showPopup call adds one view per queued item to the
        // track container.
        m_actionItems.add(action);
    }

    /**
     * Helper to add all the action views
     */
    private void addActionViews() {
        // Add action items into popup window
        for (int i = 0; i < m_actionItems.size(); i++) {
            final View view = createActionView(((ActionItem) m_actionItems.get(i)).getTitle(),
                    ((ActionItem) m_actionItems.get(i)).getIcon(), ((ActionItem) m_actionItems.get(i))
                            .getClickListener(), i);
            view.setFocusable(true);
            view.setClickable(true);

            m_trackContainer.addView(view);
        }
    }

    /**
     * Show the popup.
     */
    public void showPopup() {
        super.show();

        // calculate and assign variables which are used for arrow positioning
        final int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        final Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        // Views must be added before the measure below so the measured size includes them.
        addActionViews();

        m_popupView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        m_popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = m_popupView.getMeasuredHeight();

        int rootWidth = m_popupView.getMeasuredWidth();

        final int screenWidth = windowManager.getDefaultDisplay().getWidth();

        final int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // automatically get X coord of popup (top left)
        int xPos = 0;
        // If the popup would run past the right screen edge, its right edge is aligned with the
        // anchor's right edge. For example, with left 300, rootWidth 200, anchor width 50 and
        // screen 400: 500 > 400, so xPos = 300 - 150 = 150.
        if (anchorRect.left + rootWidth > screenWidth) {
            xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
            // A wider anchor gets the popup centred under it. Otherwise the popup is left-aligned
            // with the anchor.
            if (anchor.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        final int distanceToTop = anchorRect.top;

        final int distanceToBottom = screenHeight - (anchorRect.bottom);

        // When the space above equals the space below, the popup goes below.
        final boolean onTop = (distanceToTop > distanceToBottom) ? true : false;

        // determine whether the popup window should be on top or on bottom
        // of the anchor view. If it is not enough room on either side, adjust
        // the scroller height
        int popupY = 0;

        if (onTop) {
            // There is not enough room above. The scroller is shrunk to the space above minus the
            // anchor height, and the popup is pinned near the top of the screen.
            if (rootHeight > distanceToTop) {
                final ViewGroup.LayoutParams l = m_scroller.getLayoutParams();

                final int availHeight = distanceToTop - anchor.getHeight();

                l.height = availHeight;

                popupY = 15;
            } else {
                popupY = anchorRect.top - rootHeight;
            }
        } else {
            // Below the anchor, the popup starts at the anchor's bottom edge. The scroller is
            // capped to the height remaining beneath it.
            popupY = anchorRect.bottom;

            if (rootHeight > distanceToBottom) {
                final ViewGroup.LayoutParams l = m_scroller.getLayoutParams();

                l.height = distanceToBottom;
            }
        }

        // The arrow points down when the popup sits above the anchor. Its x is relative to the
        // popup's left edge. For example, anchor centre 250 and xPos 150 give 100.
        positionArrow((onTop) ? R.id.arrow_down : R.id.arrow_up,
                anchorRect.centerX() - xPos);

        applyAnimation(screenWidth, anchorRect.centerX(), onTop);

        // The final y is shifted up by the app_update_text_bottom dimension.
        popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos,
                (popupY- (int) m_context.getResources().getDimension(
                        R.dimen.app_update_text_bottom)));
    }

    /**
     * 
     * @return true if popup window is showing, false otherwise.
     */
    public boolean isPopupShowing() {
        return popup.isShowing();
    }
}
