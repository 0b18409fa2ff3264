/*
 * Shows a RecyclerView list of downloadable background images. Each row has a download button, a
 * progress bar, a thumbnail and a delete button. A download click sets the static
 * disableAllDownload lock, saves the row's position in clickedElementIdx, flags the row's progress
 * and calls DownloadFondo. DownloadFondo picks a storage root by fondo type and a high or low
 * quality URL by reported RAM, then queues one FileDownloader task under the adapter's single
 * listener. That listener's completed and error callbacks use clickedElementIdx to update the same
 * row, release the lock and rebind, while a delete click asks for confirmation, removes the local
 * file and drops the row from the list shared by the adapter and its holders.
 */
package org.velvovia.himnarioutilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvovia.advenzutils.StorageProvider;
import com.velvovia.advenzutils.Utilities;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FondosDownloadsViewAdapter extends RecyclerView.Adapter<FondosDownloadsViewAdapter.ViewHolder>
{
    private static final String TAG =FondosDownloadsViewAdapter.class.getSimpleName();
    /**
     * The same list object is handed to every ViewHolder, so rows removed by the delete handler
     * disappear from the adapter's data as well.
     */
    private final ArrayList<Fondo> FondosDownloadList;
    private final Context context;
    /**
     * Static, so the lock is shared by every adapter instance. While it is true, onBindViewHolder
     * disables every download button. It is cleared on completion, on error, when no storage
     * location is set, when the file already exists and when the adapter is detached.
     */
    private static boolean disableAllDownload=false;
    /**
     * Position of the row whose download was last started; it is null until the first download
     * click. DownloadFondo and the listener read it to update that row, and the delete handler
     * shifts it down by one when a row above it is removed.
     */
    private Integer clickedElementIdx;
    /**
     * Built once in the constructor and attached to each queue this adapter starts. The callbacks
     * compare a task's listener with it by identity, and onDetachedFromRecyclerView pauses by it.
     */
    private FileDownloadListener downloadListener;

    /**
     * Binds one row's views and wires its two click handlers; it keeps the adapter's list so the
     * handlers can look up the Fondo at the holder's current layout position.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        private final ArrayList<Fondo> fondosList;
        ImageButton bttDownload, bttDelete;
        TextView txtTamano;
        ImageView imgFondo;
        ProgressBar progress;

        ViewHolder(View itemView, ArrayList<Fondo> fondosList)
        {
            super(itemView);

            this.fondosList = fondosList;

            txtTamano = itemView.findViewById(R.id.txtDownloadSize);
            imgFondo = itemView.findViewById(R.id.imgFondo);
            bttDownload = itemView.findViewById(R.id.bttDownloadFondo);
            bttDelete = itemView.findViewById(R.id.bttDeleteFondo);
            progress = itemView.findViewById(R.id.progressBar);
            progress.setVisibility(View.GONE);

            bttDownload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The lock is set first so the rebind triggered below disables every download
                    // button, this one included, and no second download can start while this one
                    // runs.
                    disableAllDownload=true;

                    // Saved because the listener callbacks arrive later and must find this same
                    // row again.
                    clickedElementIdx = getLayoutPosition();
                    Fondo clickedFondo=fondosList.get(clickedElementIdx);
                    clickedFondo.setProgressVisible(true);
                    // Full rebind so every row picks up the lock and this row shows its progress
                    // bar before the download is queued.
                    notifyDataSetChanged();
                    DownloadFondo(clickedFondo);
                }
            });

            bttDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (context != null)
                    {
                        // The dialog needs an Activity that is not finishing; with any other
                        // Context, or a finishing one, the click does nothing.
                        if (context instanceof Activity)
                        {
                            if (((Activity) context).isFinishing())
                            {
                                return;
                            }

                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.fondo_delete_dialog_title)
                                    .setMessage(R.string.fondo_delete_confirm_msg)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            // The position is read again when the user confirms,
                                            // since rows may have moved or been removed while the
                                            // dialog was open; an out-of-range value such as -1
                                            // shows a toast instead.
                                            if ((getLayoutPosition() >= 0) && (getLayoutPosition() < fondosList.size()))
                                            {
                                                Fondo f=fondosList.get(getLayoutPosition());

                                                File fondoImage=null;
                                                // The storage root depends on the fondo type, and
                                                // any type other than "Viewer" or "FondosApp" leaves
                                                // fondoImage null so the confirmation does nothing.
                                                // Here root and path are joined with File(parent,
                                                // child), while onBindViewHolder concatenates the
                                                // two strings.
                                                switch (f.getFondoType())
                                                {
                                                    case "Viewer":
                                                        fondoImage = new File(CommonHimnarioSettings.getInstance(context).getDefaultImagenesFondoStorageLocation(), f.getFullLocalPath(context));
                                                        break;
                                                    case "FondosApp":
                                                        fondoImage = new File(CommonHimnarioSettings.getInstance(context).getDefaultImagenesAppStorageLocation(), f.getFullLocalPath(context));
                                                        break;
                                                }

                                                if(fondoImage!=null) {
                                                    // A path that is missing or names a directory leaves
                                                    // the row in place with no toast.
                                                    if (fondoImage.isFile()) {
                                                        boolean deleted = fondoImage.delete();
                                                        // The row is removed whether or not the delete
                                                        // succeeded; the toast reports which. A
                                                        // running download's row moves up with it.
                                                        if (clickedElementIdx != null && getLayoutPosition() < clickedElementIdx) clickedElementIdx--;
                                                        fondosList.remove(getLayoutPosition());
                                                        if (deleted) {
                                                            Utilities.showToast(context, context.getString(R.string.fondo_deleted_correctly_msg), Toast.LENGTH_SHORT);
                                                        } else {
                                                            Utilities.showToast(context, R.string.fondo_not_deleted_msg, Toast.LENGTH_SHORT);
                                                        }
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                Utilities.showToast(context, R.string.invalid_background_index_message, Toast.LENGTH_LONG);
                                            }
                                        }})
                                    .setNegativeButton(android.R.string.no, null).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the download button's icon and enabled state from the lock and the row's downloaded
     * flag, and shows or hides the progress bar. It then loads the thumbnail from the remote URL,
     * a local file or a raw resource, depending on download state and image type.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        final Fondo RowFondo=FondosDownloadList.get(position);

        holder.txtTamano.setText(RowFondo.getSizeHQ());
        holder.bttDownload.setTag(holder);

        // Without the lock, a downloaded row shows a check on a disabled button and any other row
        // shows an enabled cloud icon. Under the lock every button is disabled and undownloaded
        // rows show a blocked icon.
        if(!disableAllDownload)
        {
            if(RowFondo.isDownloaded())
            {
                holder.bttDownload.setBackgroundResource(com.velvovia.advenzutils.R.drawable.ic_check_circle_white);
                holder.bttDownload.setEnabled(false);
            }
            else
            {
                holder.bttDownload.setBackgroundResource(com.velvovia.advenzutils.R.drawable.ic_cloud_download_all);
                holder.bttDownload.setEnabled(true);
            }

        }
        else
        {
            if(RowFondo.isDownloaded())
            {
                holder.bttDownload.setBackgroundResource(com.velvovia.advenzutils.R.drawable.ic_check_circle_white);
            }
            else
            {
                holder.bttDownload.setBackgroundResource(com.velvovia.advenzutils.R.drawable.ic_not_interested_white_24dp);
            }

            holder.bttDownload.setEnabled(false);
        }

        if(RowFondo.isProgressVisible())
        {
            holder.progress.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.progress.setVisibility(ProgressBar.GONE);
        }

        // Rows not yet downloaded hide delete and load the remote thumbnail, showing the
        // placeholder until it arrives.
        if(!RowFondo.isDownloaded())
        {
            holder.bttDelete.setVisibility(View.GONE);

            Picasso.get()
                    .load(RowFondo.getFullRemoteThumbnail())
                    .placeholder(com.velvovia.advenzutils.R.drawable.placeholder)
                    .into(holder.imgFondo);
        }
        else
        {
            // "ImageType" rows are files on storage and may be deleted; "ImageResource" rows come
            // from an app resource and keep delete hidden; any other type loads no image.
            if(RowFondo.getImgType().equals("ImageType"))
            {
                holder.bttDelete.setVisibility(View.VISIBLE);

                File myImg=null;

                switch (RowFondo.getFondoType())
                {
                    case "Viewer":
                        // Root and local path are joined as plain strings, with no separator added
                        // between them.
                        myImg = new File(CommonHimnarioSettings.getInstance(context).getDefaultImagenesFondoStorageLocation()+RowFondo.getFullLocalPath(context));
                        break;
                    case "FondosApp":
                        myImg = new File(CommonHimnarioSettings.getInstance(context).getDefaultImagenesAppStorageLocation()+RowFondo.getFullLocalPath(context));
                        break;
                }


                if(myImg!=null) {
                    // Returning here skips the image load, so a recycled row keeps whatever image
                    // it showed before.
                    if (!myImg.exists()) {
                        return;
                    }

                    Picasso.get()
                            .load(myImg)
                            .placeholder(com.velvovia.advenzutils.R.drawable.placeholder)
                            .into(holder.imgFondo);
                }

            }
            else if(RowFondo.getImgType().equals("ImageResource"))
            {
                holder.bttDelete.setVisibility(View.GONE);

                // getNameToSave must hold a resource id as decimal digits, or parseInt throws
                // NumberFormatException. The file name passed along is built from the position and
                // that id, and a null result skips the load.
                File defFondo= Utilities.createFileFromResource(context, Integer.parseInt(RowFondo.getNameToSave()),"fondoDefault"+position+RowFondo.getNameToSave()+".jpg");

                if(defFondo!=null)
                {
                    Picasso.get()
                            .load(defFondo)
                            .placeholder(com.velvovia.advenzutils.R.drawable.placeholder)
                            .into(holder.imgFondo);
                }
            }

        }
    }

    /**
     * The listener is created here, once per adapter, so every queue started by this adapter and
     * the pause in onDetachedFromRecyclerView refer to the same object.
     */
    FondosDownloadsViewAdapter(Context context, ArrayList<Fondo> FondosDownloadList)
    {
        this.context=context;
        this.FondosDownloadList=FondosDownloadList;

        downloadListener=createListener();
    }

    @Override
    public FondosDownloadsViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fondos_download_item, parent, false);
        return new ViewHolder(row, FondosDownloadList);
    }

    @Override
    public int getItemCount()
    {
        return FondosDownloadList.size();
    }

    /**
     * Pauses tasks started with this listener, releasing the download lock for the adapters that
     * follow, and releases the download service if nothing else runs. Unbind failures are only
     * logged.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        FileDownloader.getImpl().pause(downloadListener);
        disableAllDownload=false;

        try {
            FileDownloader.getImpl().unBindServiceIfIdle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the download of one fondo into the storage root chosen by its type. It releases the
     * lock itself when that root is unset or the target file already exists. It expects
     * clickedElementIdx to point at forDownload's row, since its early-exit branches update that
     * row.
     */
    private void DownloadFondo(Fondo forDownload )
    {

        String fondosFolder="";
        File downloadDir = null;

        CommonHimnarioSettings settings=CommonHimnarioSettings.getInstance(context);


        if(forDownload.getFondoType().equals("Viewer"))
        {
            // An empty root means no location has been chosen: the lock is released, the row's
            // progress is hidden and nothing is queued.
            if (settings.getDefaultImagenesFondoStorageLocation().equals(""))
            {
                Utilities.showToast(context,R.string.select_download_ubication, Toast.LENGTH_SHORT);

                disableAllDownload=false;
                FondosDownloadList.get(clickedElementIdx).setProgressVisible(false);
                notifyDataSetChanged();
                return;
            }

            // The download folder sits under the root and is named by the string resource
            // "APP_DOWNLOAD_DIR", looked up by name at run time. getIdentifier returns 0 when no
            // such resource exists, and getString(0) then throws Resources.NotFoundException.
            downloadDir = new File(settings.getDefaultImagenesFondoStorageLocation(),context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())));

            if (!downloadDir.exists())
            {
                downloadDir.mkdirs();
            }

            // Becomes a further subfolder inside the download folder when the target path is built
            // below.
            fondosFolder ="FondosVisor";
        }
        else if(forDownload.getFondoType().equals("FondosApp"))
        {
            if (settings.getDefaultImagenesAppStorageLocation().equals(""))
            {
                Utilities.showToast(context,R.string.select_download_ubication, Toast.LENGTH_SHORT);

                disableAllDownload=false;
                FondosDownloadList.get(clickedElementIdx).setProgressVisible(false);
                notifyDataSetChanged();
                return;
            }

            downloadDir = new File(settings.getDefaultImagenesAppStorageLocation(),context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())));

            if (!downloadDir.exists())
            {
                downloadDir.mkdirs();
            }

            fondosFolder ="FondosApp";
        }

        // Reached when the type is neither "Viewer" nor "FondosApp"; no task is created.
        if(downloadDir==null)
        {
            return;
        }

        StorageProvider sProvider = new StorageProvider(context);

        Uri urlFromDownload;

        String ramAmount=sProvider.getRamAmount();

        // A reported value of at least 600 picks the high-quality URL, while "RAM_NOT_FOUND" or a
        // lower value picks the low one, so "512" gives QUALITY_LOW and "2048" gives QUALITY_HIGH.
        // Any other non-numeric value makes parseInt throw.
        if(!ramAmount.equals("RAM_NOT_FOUND")&&Integer.parseInt(ramAmount)>=600)
        {
            urlFromDownload=Uri.parse(forDownload.getFullRemotePath(GlobalsHimnarios.QUALITY_HIGH));
        }
        else
        {
            urlFromDownload=Uri.parse(forDownload.getFullRemotePath(GlobalsHimnarios.QUALITY_LOW));
        }

        // A null or empty scale type adds no prefix, nor does a name that an earlier attempt
        // prefixed already. For example, scale "Vertical" and name "f1.jpg" give "Vertical-f1.jpg".
        String scaleType="";

        if(forDownload.getScaleType()!=null)
        {
            if(!forDownload.getScaleType().equals("") && !forDownload.getNameToSave().startsWith(forDownload.getScaleType() + "-")) {
                scaleType = forDownload.getScaleType() + "-";
            }
        }

        // For a "Viewer" fondo named "f1.jpg" with scale "Vertical", the target is
        // root/APP_DOWNLOAD_DIR/FondosVisor/Vertical-f1.jpg.
        Uri toSdCardUri = Uri.parse(downloadDir.getAbsolutePath() + "/" + fondosFolder + "/" + scaleType + forDownload.getNameToSave());


        // The prefixed name is stored back on the Fondo so a repeated attempt sees the prefix and
        // adds none; it also becomes the task tag below.
        forDownload.setNameToSave(scaleType + forDownload.getNameToSave());

        File downloadFile = new File(toSdCardUri.getPath());

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);

        List<BaseDownloadTask> tasks = new ArrayList<>();

        // An existing target file starts no download; the lock and progress are cleared, but the
        // row is not marked downloaded.
        if(!downloadFile.exists())
        {
            tasks.add(FileDownloader.getImpl().create(urlFromDownload.toString())
                    .setTag(forDownload.getNameToSave())
                    .setPath(downloadFile.getAbsolutePath()));

            int taskCount = tasks.size();

            if (taskCount > 0) {
                queueSet.disableCallbackProgressTimes(); // do not want to callback progress frequently
                queueSet.setAutoRetryTimes(3); // auto retry 3 times if failed
                queueSet.downloadTogether(tasks); // download the tasks in parallel

                queueSet.start(); // begin download
            }
        }
        else
        {
            disableAllDownload=false;
            FondosDownloadList.get(clickedElementIdx).setProgressVisible(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Only completed and error act; the other callbacks read the task's listener and do nothing
     * with it. Both acting callbacks return early when the task belongs to a different listener,
     * such as another adapter instance's, so only tasks queued by this adapter change its rows.
     */
    private FileDownloadListener createListener()
    {
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
                final FileDownloadListener realListListener = (FileDownloadListener) task.getListener();
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes)
            {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                final FileDownloadListener realListListener = (FileDownloadListener) task.getListener();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
                final FileDownloadListener realListListener = (FileDownloadListener) task.getListener();
            }

            @Override
            protected void blockComplete(BaseDownloadTask task)
            {
                final FileDownloadListener realListListener = (FileDownloadListener) task.getListener();
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                super.retry(task, ex, retryingTimes, soFarBytes);
                final FileDownloadListener realListListener = (FileDownloadListener) task.getListener();
            }


            @Override
            protected void completed(BaseDownloadTask task)
            {
                final FileDownloadListener realListListener = (FileDownloadListener) task.getListener();
                if (realListListener != downloadListener) {
                    return;
                }

                // Completion marks the row at clickedElementIdx as downloaded. For an "ImageType"
                // row, the next bind then shows the check icon, the local image and the delete
                // button.
                disableAllDownload=false;
                FondosDownloadList.get(clickedElementIdx).setProgressVisible(false);
                FondosDownloadList.get(clickedElementIdx).setDownloaded(true);
                notifyDataSetChanged();
                Utilities.showToast(context,R.string.completed_download_text, Toast.LENGTH_SHORT);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
                final FileDownloadListener realListListener = (FileDownloadListener) task.getListener();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e)
            {
                final FileDownloadListener realListListener = (FileDownloadListener) task.getListener();

                if (realListListener != downloadListener) { // ignore tasks of other listeners
                    return;
                }

                // The library's message is appended to the localized failure text. The row stays
                // undownloaded, so its button becomes usable again after the rebind.
                Utilities.showToast(context,context.getString(R.string.failed_fondo_download_msg)+e.getMessage(), Toast.LENGTH_LONG);
                disableAllDownload=false;
                FondosDownloadList.get(clickedElementIdx).setProgressVisible(false);
                notifyDataSetChanged();
            }

            @Override
            protected void warn(BaseDownloadTask task)
            {
                final FileDownloadListener realListListener = (FileDownloadListener) task.getListener();
            }
        };
    }
}
