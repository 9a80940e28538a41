/*
 * Turns a list of attachments into rows by reusing the upload row layout with its status text and
 * progress bar hidden, so only the file name and the delete button show. Delete taps go to an
 * optional listener as a row index; what happens to the list is up to that listener.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.velvolin.R;
import pl.velvolin.data.Attachment;

/**
 * Rows of the attached files: the file name and a delete button reported to the listener by row
 * index. Uses the caller's list directly, so changes show after notifyDataSetChanged.
 */
public class AttachListAdapter extends BaseAdapter {

    public interface AttachListListener {
        void onDeleteClicked(int index);
    }

    /**
     * Created once from the constructor's context and reused for every row that has no recycled
     * view.
     */
    private final LayoutInflater inflater;
    private final List<Attachment> values;
    private AttachListListener listener;

    public AttachListAdapter(Context context, List<Attachment> values) {
        this.inflater = LayoutInflater.from(context);
        this.values = values;
    }

    public void setListener(AttachListListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Attachment getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever state it had before, so the hidden parts are hidden again
        // on every bind.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.listitem_upload_row, parent, false);
        ((TextView) row.findViewById(R.id.file_name)).setText(getItem(position).getFilename());
        row.findViewById(R.id.status_text).setVisibility(View.GONE);
        row.findViewById(R.id.progress).setVisibility(View.GONE);
        // A new click listener replaces the previous one on every bind, so a recycled row reports
        // its current position: a row moved from position 5 to 2 reports 2.
        row.findViewById(R.id.deleteAccountDeleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, delete taps do nothing.
                if (listener != null) {
                    listener.onDeleteClicked(position);
                }
            }
        });
        return row;
    }
}
