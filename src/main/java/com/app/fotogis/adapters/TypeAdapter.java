/*
 * Shows a row of Type cells, each with a localized label and an icon bitmap read from the app's
 * external pictures directory. The icon file is named id_phase_fillState.png. The phase comes from
 * state.buildPhase, with UNKNOWN mapped to NONE, and the fill state is FILLED for the type whose
 * id equals state.buildTypeId. Cell widths are computed from the screen width, item count,
 * orientation and tablet flag so that the cells share one row. getItemCount is 0 until setData
 * runs. Clicks on the label or the button report the Type to OnTypeClickListener.
 * ViewHolder.update and shake let a caller refresh or animate a cell it holds.
 */
package com.app.fotogis.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.fotogis.R;
import com.app.fotogis.interfaces.OnTypeClickListener;
import com.app.fotogis.model.PhotoWizardState;
import com.app.fotogis.model.Type;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> {

    private List<Type> typeList;
    /**
     * A separate list filled with the same elements as typeList in setData; clearData empties only
     * this list.
     */
    private List<Type> typeListCopy;
    private OnTypeClickListener onTypeClickListener;
    private PhotoWizardState state;

    public TypeAdapter(OnTypeClickListener onTypeClickListener, PhotoWizardState state) {
        this.onTypeClickListener = onTypeClickListener;
        this.state = state;
    }

    /**
     * A null argument is treated as an empty list. typeList then refers to the given list itself,
     * and that same list is returned.
     */
    public List<Type> setData(List<Type> listOfTypes) {
        if (listOfTypes == null) {
            listOfTypes = new ArrayList<Type>();
        }
        if (typeListCopy == null) {
            typeListCopy = new ArrayList<Type>();
        }
        typeList = listOfTypes;
        if (typeListCopy != null) {
            typeListCopy.clear();
            typeListCopy.addAll(typeList);
        }
        this.notifyDataSetChanged();
        return typeList;
    }

    /**
     * Needs setData to have run first, because typeListCopy is created there.
     */
    public List<Type> clearData() {
        typeListCopy.clear();
        return typeListCopy;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.type_list_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (typeList != null) {
            if (typeList.size() > position) {
                String phase = state.buildPhase.get();
                if (phase.equals("UNKNOWN")) {
                    phase = "NONE";
                }
                String fillState = "NOT_FILLED";
                // For example, a type with id t1 and phase UNKNOWN that equals buildTypeId gets
                // the icon t1_NONE_FILLED.png; any other type gets t1_NONE_NOT_FILLED.png.
                if (this.state.buildTypeId.get().equals(typeList.get(position).getId())) {
                    fillState = "FILLED";
                }
                // Any language other than en, pl or de gets the English label.
                if (Locale.getDefault().getLanguage().equals("en")) {
                    holder.typeTextView.setText(typeList.get(position).getEn());
                } else if (Locale.getDefault().getLanguage().equals("pl")) {
                    holder.typeTextView.setText(typeList.get(position).getPl());
                } else if (Locale.getDefault().getLanguage().equals("de")) {
                    holder.typeTextView.setText(typeList.get(position).getDe());
                } else {
                    holder.typeTextView.setText(typeList.get(position).getEn());
                }
                holder.bind(typeList.get(position), onTypeClickListener);
                holder.setImage(typeList.get(position).getId() + "_" + phase + "_" + fillState + ".png");
                // Kept on the holder so that update can rebuild the icon name without the list.
                holder.type = typeList.get(position).getId();
                holder.typeTextView.requestFocus();

                if (IM.context().getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    // The cast requires IM.context() to be an Activity; any other context throws
                    // ClassCastException.
                    Activity activity = (Activity) IM.context();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int width = metrics.widthPixels;
                    int itemWidth = 0;

                    if (IM.context().getResources().getBoolean(R.bool.isTablet)){
                        // For example, with a 2560 px width, 224 dp equal to 448 px and 4 types,
                        // the width is (2560-448)/4/2 = 264. On phones, width / size is integer
                        // division before the division by 2.33: 1920/4 = 480, and 480/2.33
                        // truncates to 206.
                        itemWidth = (width - Tools.dpToPx(IM.context(),224)) / typeList.size() / 2;
                    } else {
                        itemWidth = (int)(width / typeList.size() / 2.33);
                    }

                    holder.typeCell.getLayoutParams().width = itemWidth;
                } else if (IM.context().getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    Activity activity = (Activity) IM.context();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int width = metrics.widthPixels;
                    int itemWidth = 0;

                    if (IM.context().getResources().getBoolean(R.bool.isTablet)) {
                        // For example, a phone 1080 px wide with 4 types gets (1080-6)/4 = 268,
                        // the fraction being truncated.
                        itemWidth = (width - Tools.dpToPx(IM.context(),203)) / typeList.size();
                    } else {
                        itemWidth = (width - 6) / typeList.size();
                    }

                    holder.typeCell.getLayoutParams().width = itemWidth;
                }
            }
        }
        holder.typeTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = holder.typeTextView.getWidth();
                // Removing itself inside the callback makes the listener run only once for each
                // bind.
                holder.typeTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (typeList != null) {
            return typeList.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout typeCell;
        public TextView typeTextView;
        public AppCompatImageButton typeImageButton;
        public View root;
        public String type;

        public ViewHolder(View root) {
            super(root);
            this.root = root;
            typeTextView = (TextView) root.findViewById(R.id.type_list_cell_tv);
            typeImageButton = (AppCompatImageButton) root.findViewById(R.id.type_list_cell_button);
            typeCell = (RelativeLayout) root.findViewById(R.id.type_list_cell);
        }

        /**
         * The label and the button report the same Type, so either one counts as a tap on the
         * cell.
         */
        public void bind(final Type type, final OnTypeClickListener listener) {
            typeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTypeClick(type);
                }
            });

            typeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTypeClick(type);
                }
            });

        }

        public void shake() {
            // One Animation instance drives both views, so the label and the button shake
            // together.
            Animation shake = AnimationUtils.loadAnimation(IM.context(), R.anim.shake);
            typeTextView.startAnimation(shake);
            typeImageButton.startAnimation(shake);
        }

        /**
         * Builds the icon name the same way as onBindViewHolder, but compares against
         * selectedTypeId instead of state.buildTypeId. The holder must already be bound so that
         * type is set, and selectedTypeId must not be null.
         */
        public void update(String selectedTypeId) {
            String phase = state.buildPhase.get();
            if (phase.equals("UNKNOWN")) {
                phase = "NONE";
            }
            if (selectedTypeId.equals(type)) {
                setImage(type + "_" + phase + "_FILLED.png");
            } else {
                setImage(type + "_" + phase + "_NOT_FILLED.png");
            }
        }

        public void setImage(String fileName) {
            File imageFileFullName = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
            // decodeFile returns null for a missing or unreadable file, which leaves the button
            // without an image.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFileFullName.getAbsolutePath());
            typeImageButton.setImageBitmap(bitmap);
        }

    }

}
