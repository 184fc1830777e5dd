/*
 * Opens the image source menu anchored at the chat's attach button and passes the chosen bitmap to
 * ChatView.showImageDialog, where it can be sent with a message.
 */
package app.lecture;

import android.graphics.Bitmap;
import android.view.View;

import app.callbacks.ResultCallback;

class ImageClickListener implements View.OnClickListener {
    final ChatView owner;
    ImageClickListener(ChatView _owner)
    {
        owner=_owner;
    }

    private void openImageDialog( Bitmap bitmap)
    {
        owner.showImageDialog(bitmap);
    }

    @Override
    public void onClick(View v) {
        owner.imagePickerHelper.showImageSourceMenu(owner.attachButton,new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                openImageDialog(bitmap);
            }
        });
    }
}
