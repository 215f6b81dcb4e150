/*
 * Feeds a RecyclerView with photo cells. Each cell's thumbnail is loaded with Glide from the
 * photo's thumbnail path, cropped by PositionedCrop and kept out of Glide's disk cache. A
 * selection marker is shown when the shared SelectionManager holds the photo's image file path.
 * Click, long-click and drag events on a cell are passed to the OnPhotoClickListener together with
 * the bound Photo.
 */
package com.app.fotogis.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.fotogis.R;
import com.app.fotogis.custom.PositionedCrop;
import com.app.fotogis.interfaces.OnPhotoClickListener;
import com.app.fotogis.model.Photo;
import com.app.fotogis.tools.SelectionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.inverce.mod.core.IM;

import java.io.File;
import java.util.List;

public class SeriesPhotosAdapter extends RecyclerView.Adapter<SeriesPhotosAdapter.ViewHolder> {

    /**
     * Read by every ViewHolder.bind call, so replacing it through updateSelectionManager changes
     * markers only on cells bound afterwards.
     */
    SelectionManager selectionManager;
    private List<Photo> galleryList;
    private OnPhotoClickListener onPhotoClickListener;


    public SeriesPhotosAdapter(List<Photo> galleryList,
                               SelectionManager selectionManager,
                               OnPhotoClickListener onPhotoClickListener) {
        this.galleryList = galleryList;
        this.selectionManager = selectionManager;
        this.onPhotoClickListener = onPhotoClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.series_cell_layout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SeriesPhotosAdapter.ViewHolder holder, int position) {
        // bind runs first so listeners and the selection marker are set even while the thumbnail
        // is still loading.
        holder.bind(galleryList.get(position), onPhotoClickListener);
        Glide.with(holder.root.getContext())
                .asBitmap()
                .apply(new RequestOptions().transforms(new PositionedCrop(IM.context(), 0.0f, 1.0f)))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .load(new File(galleryList.get(position).getImageThumbnailPath()))
                .into(holder.img);
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    public int handleSelectedPhoto(Photo selectedPhoto){
        // Matches with Photo.equals and returns -1 when the photo is not in the list.
        return galleryList.indexOf(selectedPhoto);
    }

    public void updateSelectionManager(SelectionManager selectionManager){
        // Cells already on screen keep their old marker until the adapter rebinds them.
        this.selectionManager = selectionManager;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        public View root;

        private ImageView selectedImageView;

        public ViewHolder(View root) {
            super(root);
            this.root = root;
            img = (ImageView) root.findViewById(R.id.img);
            selectedImageView = (ImageView) root.findViewById(R.id.grid_layout_imageView_selected);
        }

        public void bind(final Photo photo, final OnPhotoClickListener listener) {
            root.setOnClickListener(v -> listener.onPhotoClick(photo));
            root.setOnLongClickListener(v -> {
                listener.onLongPhotoClick(photo);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            });
            // Returning true keeps this view receiving every event of a drag, so onPhotoDragged
            // can fire several times during one drag.
            root.setOnDragListener((v, event) -> {
                listener.onPhotoDragged(photo);
                return true;
            });

            // The marker is keyed by the full image file path, not the thumbnail path used for
            // loading.
            if (selectionManager.contains(photo.getImageFilePath())) {
                selectedImageView.setVisibility(View.VISIBLE);
            } else {
                selectedImageView.setVisibility(View.GONE);
            }

        }
    }

}
