/*
 * Feeds a fast-scroll RecyclerView with a list of GenreItem rows, where each row's type field
 * picks both the holder created and how it is bound. Type 1 rows become ad rows that start a
 * native ad request on every bind. Other rows show a genre name, and a tap on one replaces the
 * activity's content fragment with that genre's channel list and adds it to the back stack.
 */
package com.tellelin.genre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.tellelin.R;
import com.tellelin.channel.ChannelsGenreFragment;
import com.tellelin.model.AdViewHolder;
import com.tellelin.model.GenreItem;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Holds the caller's list itself, so rows added to it later only appear after
     * notifyDataSetChanged.
     */
    private final List<GenreItem> items;
    /**
     * Used to build ad loaders and, cast to AppCompatActivity, to run fragment transactions, so
     * genre clicks need it to be an AppCompatActivity.
     */
    private final Context context;

    public GenreAdapter(List<GenreItem> myDataset, int rowLayout, Context mContext) {

        this.items = myDataset;

        this.context = mContext;
    }

    public GenreItem getItem(int position){
        return items.get(position);
    }

    /**
     * Gives the uppercased first letter of the genre name for the fast-scroll bubble, e.g. "rock"
     * gives "R"; ad rows have no genre and get an empty section.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String getSectionName(int position) {
        if(items.get(position).genre != null) {
            return items.get(position).genre.getName().substring(0 , 1).toUpperCase();
        }else{
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same value drives onCreateViewHolder, which tests for 1, and onBindViewHolder, which
        // tests for 2, so only those two values keep holder and binding in step.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder , int position) {

        // type 2 is a genre row, anything else is an ad row
        if(getItemViewType(position) == 2) {

            final GenreItem item = getItem(position);

            ((GenreHolder)holder).setName(item.genre.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view){

                    FragmentTransaction transaction = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_fragment, ChannelsGenreFragment.newInstance(item.genre.getName()));
                    // The genre name doubles as the back-stack entry name and as the argument of
                    // the new fragment.
                    transaction.addToBackStack(item.genre.getName());
                    transaction.commit();
                }
            });

        }else {

            // With no context, no ad is requested and the row stays as inflated.
            if (context != null) {

                AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.adNative));

                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // Assign native ad object to the native view.
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                                .build();

                        // The holder captured at bind time receives the ad whenever loading
                        // finishes.
                        TemplateView template = ((AdViewHolder) holder).template;

                        template.setStyles(styles);
                        template.setNativeAd(unifiedNativeAd);
                    }
                });

                AdLoader adLoader = builder.build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {

        // type 1 is an ad row
        if (viewType == 1) {

            return new AdViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ads, parent, false));
        } else {

            return new GenreHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_genres_fragment, parent, false));

        }
    }
}
