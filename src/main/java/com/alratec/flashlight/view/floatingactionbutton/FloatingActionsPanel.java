/*
 * Vertical, centred layout whose last child is a toggle button; inflateContent puts one content
 * view at index 0, above it. setExpanded is the single place that changes state: it shows or hides
 * the content, swaps the button's label and background, and calls the listener only when the
 * expanded state actually flips.
 */
package com.alratec.flashlight.view.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alratec.flashlight.R;

/**
 * Panel at the bottom of the main screen: its toggle button shows or hides the content inflated
 * into it.
 */
public class FloatingActionsPanel extends LinearLayout implements View.OnClickListener {

    private final Button toggleButton;
    private View content;
    private boolean expanded;
    private OnToggleListener listener;

    public FloatingActionsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        toggleButton = new Button(context);
        toggleButton.setTextColor(Color.WHITE);
        toggleButton.setOnClickListener(this);
        addView(toggleButton);
        // Runs before any content or listener exists, so it only sets the collapsed label and
        // colour.
        setExpanded(false);
    }

    /**
     * Inflates the layout above the toggle button, hidden until the panel expands.
     */
    public View inflateContent(int layoutId) {
        // Passing this as parent with attachToRoot false gives the view this layout's LayoutParams
        // without adding it, so addView can place it at index 0.
        content = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // Matches the current state, so content inflated while expanded shows at once.
        content.setVisibility(expanded ? VISIBLE : GONE);
        addView(content, 0);
        return content;
    }

    public void collapse() {
        setExpanded(false);
    }

    /**
     * @return true when the panel was expanded and is now collapsed
     */
    public boolean collapseIfExpanded() {
        if (!expanded)
            return false;
        collapse();
        return true;
    }

    public void setOnPanelStateChangeListener(OnToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setExpanded(!expanded);
    }

    private void setExpanded(boolean expand) {
        // Taken before expanded is overwritten; collapsing a collapsed panel refreshes the views
        // but does not call the listener.
        boolean changed = expanded != expand;
        expanded = expand;
        if (content != null)
            content.setVisibility(expand ? VISIBLE : GONE);
        toggleButton.setText(expand ? "收起" : "功能");
        toggleButton.setBackgroundResource(expand ? R.color.black_overlay_dark : R.color.PrimaryColor);
        if (changed && listener != null)
            listener.onToggled(expand);
    }
}
