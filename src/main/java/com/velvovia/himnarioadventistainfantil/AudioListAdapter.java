/*
 * Shows each hymn in a RecyclerView row as its plain title plus a round badge with its number. A
 * tap on a row loads that hymn's full data from the language's JSON asset and, when the viewer
 * type is "MickecastViewer", opens TextSlideViewActivity with the hymn as an extra. Each holder
 * keeps the same list reference the adapter was built with, so positions in the adapter and in the
 * click handler index the same data.
 */
package com.velvovia.himnarioadventistainfantil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovia.advenzutils.Utilities;
import com.velvovia.advenzutils.UtilitiesSettings;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> {


    private final ArrayList<Audio> cantos;
    private final Activity context;

    AudioListAdapter(Activity cntx, ArrayList<Audio> cantos) {
        this.cantos = cantos;
        this.context = cntx;
    }

    @Override
    public AudioListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.canto_item, viewGroup, false);

        return new AudioListAdapter.ViewHolder(view, cantos, context);

    }

    @Override
    public void onBindViewHolder(final AudioListAdapter.ViewHolder holder, int position) {

        holder.txtTitulo.setText(cantos.get(position).getTituloAlone());

        // color derived from the title

        String cantoNumber =cantos.get(position).getNumero();
        // The colour is keyed on the title text, so a given title always gets the same badge
        // colour.
        int color = ColorGenerator.MATERIAL.getColor(cantos.get(position).getTituloAlone());

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(cantoNumber, color);

        holder.letterImage.setImageDrawable(drawable);

    }


    @Override
    public int getItemCount() {
        return cantos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitulo;
        ImageView letterImage;
        /**
         * The same list object the adapter holds, because onCreateViewHolder passes its own list
         * in.
         */
        private final ArrayList<Audio> CantosList;
        Context cntx;

        ViewHolder(View view, ArrayList<Audio> cantosLista, Context cntxReq) {
            super(view);

            this.CantosList = cantosLista;
            txtTitulo = (TextView) view.findViewById(R.id.txtTitulo);
            letterImage = (ImageView) view.findViewById(R.id.image_view);
            cntx = cntxReq;


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Resets navigation state before any checks, so the reset happens even when
                    // the tap is rejected below.
                    GlobalVars.idxNavigated=-1;
                    GlobalVars.viewType="";

                    // getLayoutPosition() can be -1 while the layout is changing. Such a tap, or
                    // one past the end of the list, shows a toast instead.
                    if (getLayoutPosition() >= 0 && getLayoutPosition() < CantosList.size()) {

                        Audio datoBase = CantosList.get(getLayoutPosition());
                        Audio FullData = new Audio();

                        JsonParser parser = new JsonParser();
                        String refLanguage = UtilitiesSettings.getInstance(view.getContext()).getDefaultLanguage();

                        // The list entry supplies only the number; full data comes from the asset
                        // "<language>/<number>.json", such as "es/12.json".
                        JsonObject rootObj = parser.parse(Utilities.getInstance(view.getContext()).getJsonStringFromAsset(refLanguage + "/" + datoBase.getNumero() + ".json")).getAsJsonObject();

                        Gson gson = new Gson();


                        // Each top-level value is deserialized in turn and overwrites the last, so
                        // the final entry wins. An empty object leaves a blank Audio with no
                        // verses.
                        for (Map.Entry<String, JsonElement> field : rootObj.entrySet()) {

                            FullData = gson.fromJson(field.getValue(), Audio.class);

                        }

                        //The viewer activity to start depends on the configured viewer type.
                        GlobalVars.lastClickedPosition = getLayoutPosition();

                        // For any other viewer type, including the stored default "MickeCastImgs",
                        // no activity is started here.
                        if (AppSettings.getInstance(view.getContext()).getDefaultViewerType().equals("MickecastViewer")) {
                            Intent intent = new Intent(view.getContext(), TextSlideViewActivity.class);
                            intent.putExtra("objPassed", FullData);
                            // NEW_TASK is set because the start goes through the view's context.
                            // NO_HISTORY keeps the viewer off the back stack once the user leaves
                            // it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            view.getContext().startActivity(intent);

                        }



                    } else {
                        // Uses the context captured at creation, which is the adapter's Activity.
                        Utilities.showToast(cntx, R.string.invalid_hymn, Toast.LENGTH_LONG);
                    }


                }
            });


        }
    }


}
