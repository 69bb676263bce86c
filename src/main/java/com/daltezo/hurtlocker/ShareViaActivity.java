/*
 * Receives media that other apps share through send intents, turns each shared content URI into a
 * MediaItem by querying it for MediaStore columns, and hands the collected list to a HideFileShare
 * task. onCreate picks the single-item or multiple-item handler from the intent action and MIME
 * type. Both handlers fill galleryList through CopyFileToHL before the task starts, and the task's
 * finish override closes this activity. An intent that matches neither branch closes the activity
 * at once.
 */
package com.daltezo.hurtlocker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

import com.daltezo.hurtlocker.controls.thread.HideFileShare;
import com.daltezo.hurtlocker.objects.MediaItem;

import java.util.ArrayList;

public class ShareViaActivity extends Activity {
    
    /**
     * Filled by CopyFileToHL and then passed to the HideFileShare task; it is created empty again
     * on each onCreate.
     */
    ArrayList<MediaItem> galleryList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call stays ahead of
        // everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    
        galleryList = new ArrayList<MediaItem>();
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // A single share is accepted only for image or video MIME types: image/jpeg goes to
            // handleSendImageOrVideo, while text/plain or application/pdf falls through to
            // finish().
            if (!"text/plain".equals(type) && (type.startsWith("image/")||type.startsWith("video/"))) {
                handleSendImageOrVideo(intent); // Handle a single image or video being sent
                return;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("*/*")|| type.startsWith("image/") || type.startsWith("video/")) {
                handleSendMultipleImages(intent); // Handle multiple files being sent
                return;
            }
        }
        // nothing here to hide: do not stay open as an empty screen
        finish();
    }
   
    @Override
    public void finish() {
        super.finish();
    }
    
    void handleSendImageOrVideo(Intent intent) {
        // Null when the sender attached no stream; the task then still runs, with an empty list.
        Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = getContentResolver();
        if (streamUri != null) {
            // The type comes from the resolver rather than the intent, so CopyFileToHL branches on
            // each item's own MIME type.
            String type = resolver.getType(streamUri);
            CopyFileToHL(streamUri,type);
        }   
   
        // The task calls its finish() when it is done, and this override routes that call to
        // closing the activity.
        HideFileShare task =new HideFileShare(ShareViaActivity.this,galleryList){
            
            @Override
            public void finish() {
                ShareViaActivity.this.finish();
            }
        };
        task.execute();
        
    }
    
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = getContentResolver();
        if (streamUris != null) {
            for (Uri uri : streamUris) {
                String type = resolver.getType(uri);
                CopyFileToHL(uri,type);
            }
        }
        HideFileShare task =new HideFileShare(ShareViaActivity.this,galleryList){
            
            @Override
            public void finish() {
                ShareViaActivity.this.finish();
                
            }
        };
        task.execute();
        
    }
    
    /**
     * Appends at most one MediaItem per URI, because each cursor loop breaks after its first row.
     * A null type, a type that is neither image nor video, a null or empty cursor, or any
     * exception leaves galleryList unchanged.
     */
    public void CopyFileToHL(Uri uri,String type) {
        if (type == null)
            return;
        if (type.contains("image/")) {
            try {
                String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_MODIFIED };
                final String orderBy = MediaStore.Images.Media._ID;
                ContentResolver cr = getContentResolver();
                
                // Queries the shared URI itself, so only URIs that expose these MediaStore columns
                // produce a row; any other URI returns nothing or throws, and is skipped.
                Cursor imagecursor = cr.query(uri, columns, null, null, orderBy);
                
                if (imagecursor == null || imagecursor.getCount() <= 0)
                    return;
                
                while (imagecursor.moveToNext()) {
                    final int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    MediaItem item = new MediaItem();
                    item.id = (imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    item.date = (imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED
                            ))) ;
                    item.solution =  "1200 x 1200";
                    item.type = MediaItem.Type.IMAGE;
                    item.sdcardPath = imagecursor.getString(dataColumnIndex);
                    this.galleryList.add(item);
                    break;
                }
                imagecursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else  if (type.contains("video/")) {
            try {
                String[] columns = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
                final String orderBy = MediaStore.Video.Media._ID;
                // managedQuery ties the cursor to this activity's lifecycle, so unlike the image
                // branch this cursor is not closed here.
                Cursor videoCursor = this.managedQuery(uri, columns, null, null, orderBy);
              
                if (videoCursor == null || videoCursor.getCount() <= 0)
                    return;
                
                while (videoCursor.moveToNext()) {
                    final int dataColumnIndex = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    MediaItem item = new MediaItem();
                    item.id = (videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    item.type = MediaItem.Type.VIDEO;
                    item.sdcardPath = videoCursor.getString(dataColumnIndex);
                    this.galleryList.add(item);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
