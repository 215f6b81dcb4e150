/*
 * Lets the user draw a signature for one protocol, saves it as a PNG in the app's external
 * Pictures folder and marks the protocol in the database as signed. The protocol id and the
 * signature kind arrive as fragment arguments and survive recreation through the saved state. The
 * save button runs saveSignature, which writes the file, updates the Protocol row and returns to
 * PDFFragment. The back button returns to PDFFragment without saving. The screen is forced to
 * landscape while resumed, and the orientation is released when the view is destroyed.
 */
package com.app.fotogis.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.Protocol;
import com.app.fotogis.model.Protocol_Table;
import com.app.fotogis.views.DrawableView;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.annotations.Nullable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SignatureFragment extends BaseFragment {

    private DrawableView drawableView;
    private ImageButton saveDrawable;
    private ImageButton resetDrawable;
    private ImageButton backButton;
    private TextView title;
    /**
     * -1 means no protocol id was given; onSaveInstanceState writes the id only when it is above
     * -1, and restoring falls back to -1.
     */
    private int currentProtocolId = -1;
    /**
     * Signature kind: "signature" sets the user-signature flag on save, and any other value sets
     * the constructor-signature flag. It is also the file name prefix.
     */
    private String activeSignature;

    public static SignatureFragment newInstance(){
        return new SignatureFragment();
    }

    /**
     * Stores both values as arguments, which onCreate reads back.
     */
    public static BaseFragment newInstance(int protocolId, String signature){
        return new SignatureFragment().addArgumentInt("currentProtocolId",protocolId).addArgumentString("activeSignature", signature);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Saved state is read first so that arguments, when present, override it. A missing
        // protocol-id argument keeps the saved id, but the signature kind is then taken from the
        // arguments alone.
        if(savedInstanceState!=null){
            activeSignature = savedInstanceState.getString("activeSignature");
            currentProtocolId = savedInstanceState.getInt("currentProtocolId", -1);
        }
        if(getArguments()!=null){
            currentProtocolId = getArgumentInt("currentProtocolId", currentProtocolId);
            activeSignature = getArgumentString("activeSignature", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View contentView = inflater.inflate(R.layout.fragment_signature, container, false);
        findViews(contentView);
        setListeners();
        initDrawable();

        // Only the contractor kind changes the title; every other kind keeps the layout's default
        // text.
        if("signatureContractor".equals(activeSignature))
            title.setText(getString(R.string.fragment_pdf_signature_contractor));

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("activeSignature", activeSignature);
        if(currentProtocolId>-1)
            outState.putInt("currentProtocolId", currentProtocolId);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(getActions()!=null)
            getActions().bottomBar().hide();

        //set landscape orientation
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        //set normal orienation
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private void findViews(View view){
        drawableView = view.findViewById(R.id.fragment_signature_drawable_view);
        saveDrawable = view.findViewById(R.id.fragment_signature_save_button);
        resetDrawable = view.findViewById(R.id.fragment_signature_button_reset_drawable);
        backButton = view.findViewById(R.id.fragment_signature_back_button);
        title = view.findViewById(R.id.fragment_signature_tv);
    }

    private void setListeners(){
        saveDrawable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSignature();
            }
        });
        resetDrawable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the view invisible and then visible again right after clearing the
                // canvas changes its visibility, so the cleared canvas gets drawn.
                drawableView.resetCanvas();
                drawableView.setVisibility(View.INVISIBLE);
                drawableView.setVisibility(View.VISIBLE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActions().navigateTo(PDFFragment.newInstance(currentProtocolId), false);
            }
        });
    }

    private void initDrawable(){
        drawableView.setDrawingEnabled(true);
    }

    private void saveSignature(){

        // isEmpty on the drawing view is checked so that a blank canvas is never written; the user
        // only gets a toast.
        if(drawableView.isEmpty){
            Toast messageToast = Toast.makeText(getContext(), getString(R.string.fragment_pdf_empty_signature), Toast.LENGTH_SHORT);
            messageToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            messageToast.show();
        } else {
            // The name is kind, underscore, id, for example "signature_12.png" for kind
            // "signature" and protocol 12. Saving again for the same pair overwrites the file.
            File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), activeSignature + "_" + currentProtocolId + ".png");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Bitmap bitmapImg = drawableView.getCanvasBitmap();
            // The bitmap is encoded to PNG in memory before being recycled, so only the encoded
            // bytes are used after this point.
            bitmapImg.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] encoded = bytes.toByteArray();
            bitmapImg.recycle();
            try {
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                    bos.write(encoded);
                    bos.flush();
                }
                Toast messageToast = Toast.makeText(getContext(), getString(R.string.fragment_pdf_saved_signature), Toast.LENGTH_SHORT);
                messageToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                messageToast.show();
                // The database is updated and navigation happens only after the file write
                // succeeded. Any exception in this block is printed and the user stays on this
                // screen.
                Protocol protocol = SQLite.select().from(Protocol.class).where(Protocol_Table.id.eq(currentProtocolId)).querySingle();

                //dla sygnatur ustawiam potwierdz czy sygnatura istnieje lub nie
                if("signature".equals(activeSignature)){ //signature from user so, val to exist
                    protocol.setHasSignature(true);
                } else {
                    protocol.setHasConstructorSignature(true);
                }
                protocol.update();

                getActions().navigateTo(PDFFragment.newInstance(currentProtocolId), false);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
