/*
 * Handles the image-source popup menu. The draw item opens the helper's drawing panel and the pick
 * item starts the helper's chooser, and both end in the helper's stored callback.
 */
package com.zenvotro.nicev;

import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.gallatec.qualera.R;

class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final ImagePickerHelper helper;
    private final View anchor;

    PopupItemClickListener(ImagePickerHelper helper, View anchor) {
        this.helper = helper;
        this.anchor = anchor;
    }

    private void deliverBitmap(Bitmap bmp) {
        helper.callback.onResult(bmp);
    }

    @Override
    public boolean onMenuItemClick (MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_draw) {
            helper.imageInserter.showDrawDialog(anchor.getContext(), "Insert", art -> deliverBitmap((Bitmap) art));
            return true;
        } else if (id == R.id.action_pick_image) {
            // Passes the helper's own callback back in, so the callback stored by
            // showImageSourceMenu stays in place.
            helper.pickImage(helper.callback);
            return true;
        }
        return false;
    }
}
