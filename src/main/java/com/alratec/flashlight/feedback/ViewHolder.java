/*
 * Holds the four views of a feedback row; it is stored as the row's tag so recycled rows skip
 * findViewById.
 */
package com.alratec.flashlight.feedback;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
    public TextView content;
    public ImageView statusIcon;
    public ProgressBar progress;
    public TextView timeText;
}
