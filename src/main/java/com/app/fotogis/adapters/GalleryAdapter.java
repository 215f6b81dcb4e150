/*
 * Binds a list of Photo objects to grid cells. Each cell shows the photo's image or a placeholder,
 * its date and type icon, marker badges, a selection marker, upload progress and a sync button.
 * ViewHolder.bind sets the progress, selection and click handling from the photo and from the
 * adapter's current SelectionManager; onBindViewHolder then loads the image and the watermarks.
 * Upload progress arrives through handlePhotoUploadEvent, which updates the matching Photo in the
 * list and returns its position so the caller can refresh that cell. A sync tap hands the photo to
 * the current HomeActivity's processing queue.
 */
package com.app.fotogis.adapters;

import android.graphics.drawable.Drawable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.fotogis.R;
import com.app.fotogis.activities.HomeActivity;
import com.app.fotogis.custom.PositionedCrop;
import com.app.fotogis.interfaces.OnPhotoClickListener;
import com.app.fotogis.model.Photo;
import com.app.fotogis.modules.bus.events.PhotoUploadEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.tools.SelectionManager;
import com.app.fotogis.tools.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.inverce.mod.core.IM;
import com.inverce.mod.core.Ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * The constructor turns null into an empty list, but setPhotoList stores its argument as
     * given. The caller's list object itself is kept and read by position.
     */
    private List<Photo> photoList;
    private OnPhotoClickListener onPhotoClickListener;
    /**
     * Replaced through updateSelectionManager. ViewHolder.bind reads it at bind time, so a new
     * manager affects each cell as it is rebound.
     */
    SelectionManager selectionManager;

    public GalleryAdapter(List<Photo> photoList, OnPhotoClickListener onPhotoClickListener, SelectionManager selectionManager) {
        this.photoList = photoList == null ? new ArrayList<>() : photoList;
        this.onPhotoClickListener = onPhotoClickListener;
        this.selectionManager = selectionManager;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    /**
     * Swaps the list without notifying, so the grid shows it only after the caller triggers a
     * refresh.
     */
    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryAdapter.ViewHolder holder, int position) {
        // bind handles progress, selection and listeners; the rest of this method fills the image
        // and watermark views.
        Photo photo = photoList.get(position);
        holder.bind(photo, onPhotoClickListener);
        String imageFilePath;
        // Photos with the date imprinted show their full image file; all others show their
        // thumbnail file.
        if(photo.isDateInprinted()) {
            imageFilePath = photo.getImageFilePath();
        }
        else {
            imageFilePath = photo.getImageThumbnailPath();
        }
        if (new File(imageFilePath).exists()) {
            // Padding is reset because a recycled holder may still carry the 15-pixel padding of
            // the placeholder.
            holder.photoImageView.setPadding(0, 0, 0, 0);
            // Disk caching is switched off for this load, so Glide decodes the file itself rather
            // than a disk-cached copy.
            Glide.with(holder.root.getContext())
                    .asBitmap()
                    .apply(new RequestOptions().transforms(new PositionedCrop(IM.context(), 0.0f, 1.0f)))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .load(new File(imageFilePath))
                    .into(holder.photoImageView);
        }
        else{
            // Clearing cancels any Glide load still pending for this view, so an earlier request
            // cannot replace the placeholder drawable.
            Glide.with(holder.root.getContext()).clear(holder.photoImageView);
            holder.photoImageView.setPadding(15, 15, 15, 15);
            holder.photoImageView.setImageResource(R.drawable.baseline_sd_card_white_36);
        }
        // The hand badge marks imported photos; the paper-clip badge marks photos that have a
        // source photo UUID.
        if(photo.isImported())
            holder.watermarkImageViewHand.setVisibility(View.VISIBLE);
        else
            holder.watermarkImageViewHand.setVisibility(View.INVISIBLE);
        
        if(photo.getSourcePhotoUUID() != null)
            holder.watermarkImageViewPaperClip.setVisibility(View.VISIBLE);
        else
            holder.watermarkImageViewPaperClip.setVisibility(View.INVISIBLE);

        // An asterisk follows the date when the photo is neither date-verified nor imported.
        if(!photo.isDateVerified() && !photo.isImported())
            holder.watermarkTextView.setText(Tools.convertToStringDate(photo.getCreationDateTimestamp()) + "*");
        else
            holder.watermarkTextView.setText(Tools.convertToStringDate(photo.getCreationDateTimestamp()));
        Glide.with(holder.root.getContext()).load(Tools.getIconForBuild(photo.getTypeId(), photo.getStatus())).into(holder.watermarkImageView);

        // The sync button shows only for unsynchronized photos whose upload state is not 1, 3 or
        // 5. For example, an unsynchronized photo in state 0 shows it, and one in state 3 hides
        // it.
        boolean visibilityCondition = !photo.isSynchronized() && photo.getUploadState() != 1 && photo.getUploadState() != 5 && photo.getUploadState() != 3;
        // The tap listener is attached only when this Ui.visible call returns true for the
        // condition.
        if (Ui.visible(holder.syncButton,visibilityCondition)) {
            holder.syncButton.setOnClickListener(v -> {
                // A tap does nothing when Rest.isDeviceOnline(true) reports offline or when the
                // current activity is not a HomeActivity.
                if(Rest.isDeviceOnline(true)) {
                    Log.i("PhotoSync", "Starting sync from gallery");
                    if(IM.activity() instanceof HomeActivity) {
                        // The photo is queued on its own as a one-element list, and the button
                        // hides at once instead of waiting for a rebind. Any exception from
                        // queueing is only printed.
                        try {
                            ((HomeActivity) IM.activity()).addToProcessingQueue(Arrays.asList(photo));
                            Ui.visible(holder.syncButton, false);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    /**
     * Finds the photo with indexOf, so matching relies on Photo.equals against the event's photo.
     * Returns its position, or -1, so the caller can refresh only that cell.
     */
    @UiThread
    public int handlePhotoUploadEvent(PhotoUploadEvent event) {
        int pos = photoList.indexOf(event.getPhoto());
        if(pos != -1) {
            Photo photo = getPhotoList().get(pos);
            photo.setProgress(event.progress());
            // update() runs here only when the state actually changes. For example, an event that
            // repeats state 1 only moves the progress and calls no update().
            if(photo.getUploadState() != event.getState())
                photo.setUploadState(event.getState()).update();
            photo.setUploadState(event.getState());
            Log.i("test", event.getState() +"handlePhotoUp "+photo.getImageFilePath());
            // State 4 also marks the photo synchronized and copies the duplicated flag from the
            // event's photo before another update(). States 2 and 5 also trigger a further
            // update().
            if(event.getState() == 4){
                photo.setSynchronized(true);
                photo.setDuplicated(event.getPhoto().isDuplicated());
                photo.update();
            }
            else if(event.getState() == 2 || event.getState() == 5){
                photo.update();
            }
        } else {
            Log.i("Gallery adapter", "No photo found to update info");
        }
        return pos;
    }

    /**
     * Returns the list position of the given photo, or -1, using the same indexOf matching as
     * upload events.
     */
    public int handleSelectedPhoto(Photo photo){
        return photoList.indexOf(photo);
    }

    public void updateSelectionManager(SelectionManager selectionManager){
        this.selectionManager = selectionManager;
    }


    /**
     * A non-static inner class, so bind reads the adapter's current selectionManager field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public ImageView photoImageView;
        public ImageView selectedImageView;
        public ImageView syncButton;
        public ProgressBar uploadProgressBar;
        public TextView watermarkTextView;
        public ImageView watermarkImageView, watermarkImageViewHand, watermarkImageViewPaperClip;

        public ViewHolder(View view) {
            super(view);

            root = view;

            this.photoImageView = (ImageView) view.findViewById(R.id.grid_layout_imageView_photo);
            this.selectedImageView = (ImageView) view.findViewById(R.id.grid_layout_imageView_selected);
            this.syncButton = (ImageView) view.findViewById(R.id.syncButton);
            this.uploadProgressBar = (ProgressBar) view.findViewById(R.id.grid_cell_progress_bar);
            this.watermarkTextView = (TextView) view.findViewById(R.id.grid_layout_watermark_textview);
            this.watermarkImageView = (ImageView) view.findViewById(R.id.grid_layout_watermark_imageview);
            this.watermarkImageViewHand = (ImageView) view.findViewById(R.id.grid_layout_watermark_imageview_hand);
            this.watermarkImageViewPaperClip = (ImageView) view.findViewById(R.id.grid_layout_watermark_imageview_paperclip);

            // Each holder gets its own progress drawable, loaded from the application context.
            Drawable drawable = ContextCompat.getDrawable(IM.context().getApplicationContext(), R.drawable.progress_bar_photo_upload_drawable);
            this.uploadProgressBar.setProgressDrawable(drawable);

        }

        /**
         * Upload state 5 shows a full bar, and states 0, 2 and 4 hide it. State 3, or state 1 on
         * an unsynchronized photo, shows scaled progress and hides the sync button.
         */
        public void bind(Photo photo, OnPhotoClickListener listener){
            Log.i("test", "bind "+photo.getUploadState()+photo.getImageFilePath());
            if(photo.getUploadState() == 5) {
                uploadProgressBar.setVisibility(View.VISIBLE);
                syncButton.setVisibility(View.INVISIBLE);
                uploadProgressBar.setProgress(1000);
            }
            else if(photo.getUploadState() == 0
                    || photo.getUploadState() == 4
                    || photo.getUploadState() == 2)
                uploadProgressBar.setVisibility(View.INVISIBLE);
            else if((!photo.isSynchronized() && photo.getUploadState() == 1)
                    || photo.getUploadState() == 3) {
                // Progress is scaled by 1000 with a floor of 10. For example, 0.004 gives 4 and is
                // raised to 10, while 0.25 gives 250.
                uploadProgressBar.setVisibility(View.VISIBLE);
                syncButton.setVisibility(View.INVISIBLE);
                // show at least a minimal amount of progress
                if(photo.getProgress() * 1000 < 10)
                    uploadProgressBar.setProgress(10);
                else
                    uploadProgressBar.setProgress((int)(photo.getProgress() * 1000));

            }

            // Selection is keyed by image file path rather than list position, so the marker
            // follows the photo when positions shift.
            if(selectionManager.contains(photo.getImageFilePath()))
                selectedImageView.setVisibility(View.VISIBLE);
            else
                selectedImageView.setVisibility(View.GONE);
            // Listeners are set again on every bind, so a recycled holder always reports the photo
            // it currently shows.
            root.setOnClickListener(v -> listener.onPhotoClick(photo));
            root.setOnLongClickListener(v -> {
                listener.onLongPhotoClick(photo);
                return true;
            });
            // Every drag event delivered to the cell calls onPhotoDragged and returns true,
            // accepting the drag.
            root.setOnDragListener((v, e) -> {
                listener.onPhotoDragged(photo);
                return true;
            });
        }
    }
}
