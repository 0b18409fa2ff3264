/*
 * Builds the list rows for a set of FileDownload items, each showing a title, a checkbox and a
 * cloud icon that becomes a check mark once the file is downloaded. Tapping a checkbox flips the
 * item's checked flag and reports the row index to the ICallBacks callback as selected or
 * unselected. disableList and enableList toggle a shared flag and redraw, disabling or enabling
 * every checkbox.
 */
package org.velvovia.himnarioutilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvovia.advenzutils.ICallBacks;

import java.util.ArrayList;

public class DownloadsListViewAdapter extends ArrayAdapter<FileDownload> {

    Context context;
    /**
     * The same list is handed to the ArrayAdapter superclass, so getItem and the click handler
     * work on the same FileDownload objects.
     */
    private ArrayList<FileDownload> filesToDownload;
    ICallBacks callback;
    /**
     * Index of the most recently clicked row; overwritten on every click.
     */
    int clickedElementIdx;
    boolean disableAll = false;
    public DownloadsListViewAdapter(Context context, ArrayList<FileDownload> filesToDownload, ICallBacks callback  ){
        super(context, R.layout.download_item, filesToDownload);
        this.filesToDownload = filesToDownload;
        this.context = context;
        this.callback = callback;
    }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a reused view keeps its old checkbox state, icon and listener, so
            // every part below is reset for the new position.
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                convertView = vi.inflate(R.layout.download_item, null);
            }

        FileDownload p = getItem(position);
            if (p != null) {
                holder = new ViewHolder();
                holder.txtTitulo = (TextView) convertView.findViewById(R.id.txtTituloDescarga);
                holder.chkFile = (CheckBox) convertView.findViewById(R.id.chkDescarga);
                holder.bttCloud = (ImageButton) convertView.findViewById(R.id.bttCloud);

                holder.txtTitulo.setText(p.getDownloadTitle());

                // The checkbox mirrors the model flag rather than the view's own state, so
                // recycled rows show the right value.
                if (p.isChecked()) {
                    holder.chkFile.setChecked(true);
                } else {
                    holder.chkFile.setChecked(false);
                }

                // isDownloaded is called on every bind, so the icon reflects download state at the
                // time the row is drawn.
                if (p.isDownloaded(context)) {
                    holder.bttCloud.setBackgroundResource(R.drawable.ic_check_circle_white);
                } else {
                    holder.bttCloud.setBackgroundResource(R.drawable.ic_cloud_queue_white);
                }
                if (disableAll) {
                    holder.chkFile.setEnabled(false);
                } else {
                    holder.chkFile.setEnabled(true);
                }

                // The position is stored on the checkbox and read back in the listener, so a
                // recycled view reports its current row instead of the one it was first built for.
                holder.chkFile.setTag(position);
                holder.chkFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedElementIdx = (Integer) v.getTag();
                        FileDownload fileDownload = filesToDownload.get(clickedElementIdx);
                        // The callback runs before the flag changes, so it sees the item's
                        // previous state. For example, an unchecked item at index 2 gets
                        // OnElementSelected(2) and then becomes checked.
                        if (fileDownload.isChecked()) {
                            callback.OnElementUnselected(clickedElementIdx);
                            fileDownload.setChecked(false);
                        } else {
                            callback.OnElementSelected(clickedElementIdx);
                            fileDownload.setChecked(true);
                        }
                    }
                });
            }

        /* Return the completed view to render on screen */
            return convertView;
        }




    /**
     * notifyDataSetChanged rebinds the visible rows so the new disableAll value reaches each
     * checkbox.
     */
    void disableList() {
        disableAll = true;
        this.notifyDataSetChanged();
    }


    void enableList() {
        disableAll = false;
        this.notifyDataSetChanged();
    }
    private static class ViewHolder {
        TextView txtTitulo;
        CheckBox chkFile;
        ImageButton bttCloud;
    }
}
