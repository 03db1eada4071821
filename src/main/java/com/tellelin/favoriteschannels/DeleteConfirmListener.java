/*
 * Handles the Yes button of the delete-favourite dialog. It opens the channel database and removes
 * the channel's Favourites row if one exists, drops the item from the shared list and notifies the
 * adapter. It then posts a FavouriteToggledEvent with false. All data it touches is reached
 * through the DeleteFavouriteListener that created it.
 */
package com.tellelin.favoriteschannels;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellelin.database.ChannelDatabaseHelper;
import com.tellelin.event.FavouriteToggledEvent;

import org.greenrobot.eventbus.EventBus;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteFavouriteListener deleteListener;

    DeleteConfirmListener(DeleteFavouriteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void onClick(DialogInterface d, int whichButton) {

        final ChannelDatabaseHelper dbHelper = new ChannelDatabaseHelper(deleteListener.adapter.context, "DB", null, deleteListener.adapter.dbConfig.version);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database != null) {
            final Cursor cursor = database.rawQuery(" SELECT * FROM Favourites WHERE name=?", new String[]{deleteListener.listItem.channel.getName()});
            // The list and the adapter are changed only when a Favourites row matched, so a
            // channel without a row leaves the screen unchanged.
            if (cursor.moveToFirst()) {
                database.execSQL("DELETE FROM Favourites WHERE name=?", new Object[]{deleteListener.listItem.channel.getName()});
                deleteListener.adapter.items.remove(deleteListener.viewHolder.getAdapterPosition());
                deleteListener.adapter.notifyItemRemoved(deleteListener.viewHolder.getAdapterPosition());
                // This range-change notification is the one the fragment's data observer reacts
                // to, showing the empty layout once only the ad header remains.
                deleteListener.adapter.notifyItemRangeChanged(deleteListener.viewHolder.getAdapterPosition(), 1);
            }
            cursor.close();
            database.close();
        }

        // This event is posted whether or not a row was deleted or the database opened.
        EventBus.getDefault().post(new FavouriteToggledEvent(false, deleteListener.listItem.channel.getName()));

    }
}
