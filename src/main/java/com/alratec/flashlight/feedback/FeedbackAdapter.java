/*
 * Shows the conversation's items in a ListView with two row layouts. Items whose c field equals
 * "dev_reply" use the incoming layout and all others use the outgoing layout. getItemViewType
 * applies the same test, so recycled rows keep a matching layout. updateItems replaces the local
 * list with the conversation's current list. On outgoing rows, field g controls an icon for
 * "not_sent" and a spinner for "sending". A time stamp shows on the first row and wherever the gap
 * in f to the previous item reaches 100000.
 */
package com.alratec.flashlight.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alratec.flashlight.R;
import com.alratec.flashlight.utils.DateUtils;
import com.umeng.fb.d.m;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    /**
     * Local copy that updateItems refills; positions index into this list, not into the
     * conversation.
     */
    private final List<m> items = new ArrayList<m>();

    private final int TYPE_USER = 0;
    private final int TYPE_DEV_REPLY = 1;
    private final int TYPE_OTHER = 2;
    private Context context;

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    public m getFeedback(int pos) {
        return items.get(pos);
    }

    public void updateItems(com.umeng.fb.d.a mConversation) {
        items.clear();
        // Clearing first means items gone from the conversation also leave the list;
        // notifyDataSetChanged then makes the ListView redraw.
        items.addAll(mConversation.a());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFeedback(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        m i = getFeedback(position);
        return "dev_reply".equals(i.c) ? TYPE_DEV_REPLY : TYPE_USER;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        m fb = getFeedback(position);
        if (convertView == null) {
            if ("dev_reply".equals(fb.c))
                convertView = LayoutInflater.from(context).inflate(R.layout.incoming_msg, null);
            else
                convertView = LayoutInflater.from(context).inflate(R.layout.out_going_msg, null);

            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.fb_content);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.fb_progress);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.fb_status_icon);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_stamp_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.content.setText(fb.a);
        // Status views are set only on outgoing rows; incoming rows leave them as inflated.
        if (!"dev_reply".equals(fb.c)) {
            if ("not_sent".equals(fb.g))
                holder.statusIcon.setVisibility(View.VISIBLE);
            else
                holder.statusIcon.setVisibility(View.GONE);

            if ("sending".equals(fb.g))
                holder.progress.setVisibility(View.VISIBLE);
            else
                holder.progress.setVisibility(View.GONE);
        }
        // The first row always shows its time, since there is no earlier item to compare with.
        if (position == 0) {
            holder.timeText.setText(DateUtils.formatRelativeTime(fb.f, null));
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            m prev = getFeedback(position - 1);
            // 100 * 1000 = 100000. Example: a gap in f of 150000 from the previous item shows the
            // stamp, and a gap of 60000 hides it.
            long thresh100sec = 100 * 1000;
            if ((fb.f - prev.f) >= thresh100sec) {
                holder.timeText.setText(DateUtils.formatRelativeTime(fb.f, null));
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because a recycled row may still have a visible stamp.
                holder.timeText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
