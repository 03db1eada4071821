/*
 * Click handler for a favourite's heart icon that asks for confirmation before deleting. It keeps
 * the adapter, the list item and the view holder so that the DeleteConfirmListener attached to the
 * Yes button can reach them.
 */
package com.tellelin.favoriteschannels;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tellelin.R;
import com.tellelin.model.ListItem;

class DeleteFavouriteListener implements View.OnClickListener {

    final FavouriteChannelsAdapter adapter;
    final ListItem listItem;
    final RecyclerView.ViewHolder viewHolder;

    DeleteFavouriteListener(FavouriteChannelsAdapter adapter, ListItem listItem, RecyclerView.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.listItem = listItem;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        //Confirm prior to deletion of the favourite
        final androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(adapter.context);
        adb.setMessage(R.string.deleteFavorite);
        // Passing this lets the confirm listener read adapter, listItem and viewHolder when Yes is
        // tapped.
        adb.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
        adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int whichButton) {

            }
        });
        // The No button does nothing, and the dialog cannot be dismissed by Back or by tapping
        // outside it, so the user must pick one of the two buttons.
        adb.setCancelable(false);
        adb.create().show();

    }
}
