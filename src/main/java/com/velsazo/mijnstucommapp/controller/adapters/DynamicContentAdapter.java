package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.content.SCFDynamicContentItem;
import com.velsazo.mijnstucommapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Builds one row per SCFDynamicContentItem based on its type. "image" and "heading" get their own
 * layouts; any other type gets the title-and-text row.
 */
public class DynamicContentAdapter extends ArrayAdapter<SCFDynamicContentItem> {

    /**
     * Constructor
     *
     * @param context Context
     * @param items   List of items
     */
    public DynamicContentAdapter(Context context, ArrayList<SCFDynamicContentItem> items) {
        // The resource id is 0 because getView inflates its own layout for each type.
        super(context, 0, items);
    }

    /**
     * Method to get the View for a row
     *
     * @param position    Position of the row
     * @param convertView Still existing view
     * @param parent      Parent View
     * @return View that contains the row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SCFDynamicContentItem contentItem = getItem(position);
        // convertView is not reused; every call inflates a new row whose layout depends on the
        // item type.
        return getCorrectView(parent, contentItem);
    }

    /**
     * Method to check which row to create.
     *
     * @param parent  Parent view
     * @param item    News item (SCFDynamicContentItem)
     * @return Row
     */
    public View getCorrectView(ViewGroup parent, SCFDynamicContentItem item) {
        View rowView = null;
        String type = item.getType();
        LayoutInflater li = LayoutInflater.from(getContext());

        // A switch on a String throws NullPointerException when getType returns null.
        switch (type) {
            case "image":
                rowView = li.inflate(R.layout.dynamic_content_row_image, parent, false);
                ImageView image = (ImageView) rowView.findViewById(R.id.dynamic_content_image);

                String imageUrl = item.getContent();
                String dirPath = getContext().getDir("images", Context.MODE_PRIVATE).getAbsolutePath();
                // The cache file name is the URL's hashCode, so the same URL always maps to the
                // same file. The hash can be negative, giving names like "-42.jpg".
                String filename = "" + (imageUrl != null ? imageUrl.hashCode() : "");

                File imageFile = new File(dirPath + "/" + filename + ".jpg");
                // A file saved by an earlier download is loaded from storage. Otherwise a download
                // starts only for a non-empty URL; for an empty URL the image view is left empty.
                if (imageFile.exists()) {
                    Picasso.with(getContext()).load(imageFile).into(image);
                    Log.i("News item",  "Getting image from storage.. " + dirPath + "/" + filename + ".jpg");
                } else if (imageUrl != null && !imageUrl.equals("")){
                    // AsycTask for Loading Image
                    DownloadImageTask task = new DownloadImageTask(image, item);
                    // The download runs off the main thread, and the bitmap is set in
                    // onPostExecute.
                    task.execute(imageUrl);
                }

                // Add title to the row
                TextView imageTitle = (TextView) rowView.findViewById(R.id.dynamic_content_title);
                imageTitle.setText(item.getTitle());
                imageTitle.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getContext()));
                break;
            case "heading":
                rowView = li.inflate(R.layout.dynamic_content_row_heading, parent, false);
                TextView contentHeading = (TextView) rowView.findViewById(R.id.dynamic_content_content);
                contentHeading.setText(item.getContent());
                contentHeading.setTypeface(SCFFontCache.getFromResourceId(R.string.font_heading, getContext()));
                break;
            default:
                rowView = li.inflate(R.layout.dynamic_content_row_text, parent, false);
                TextView title = (TextView) rowView.findViewById(R.id.dynamic_content_title);
                title.setText(item.getTitle());
                title.setTypeface(SCFFontCache.getFromResourceId(R.string.font_heading, getContext()));

                TextView content = (TextView) rowView.findViewById(R.id.dynamic_content_content);
                content.setText(item.getContent());
                content.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getContext()));
                break;
        }

        return rowView;
    }

    /**
     * Method to store a Bitmap to device
     *
     * @param bitmapImage The Bitmap to store
     * @param filename The filename
     * @return The directory path as string
     */
    private String storeBitmap(Bitmap bitmapImage, String  filename){
        // This writes to the app-private "images" directory, the same one getCorrectView checks,
        // so the saved file is found by name on the next bind.
        File dir = getContext().getDir("images", Context.MODE_PRIVATE);
        File path = new File(dir, filename);

        try (FileOutputStream fos = new FileOutputStream(path)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // A failed write is only printed, and the directory path is still returned.
            e.printStackTrace();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Class to handle the loading of the image for the news items
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        // Properties
        private ImageView image;
        private SCFDynamicContentItem item;

        /**
         * Public constructor
         *
         * @param image The image view
         * @param item  The item the image belongs to
         */
        public DownloadImageTask(ImageView image, SCFDynamicContentItem item) {
            this.image = image;
            this.item = item;
        }

        /**
         * Download the image and store it on the device
         *
         * @param urls Url of the image
         */
        @Override
        protected Bitmap doInBackground(String... urls) {

            // Only the first URL is used.
            String imageUrl              = urls[0];
            Bitmap bitmapImage           = null;

            Log.i("Downloading image",  "from: " + imageUrl);
            try (InputStream inputStream = new URL(imageUrl).openStream()) {
                // decodeStream returns null when the data is not a decodable image. onPostExecute
                // then leaves the view unchanged.
                bitmapImage = BitmapFactory.decodeStream(inputStream);
                if (bitmapImage != null) {
                    String filename = "" + imageUrl.hashCode();
                    String dirPath = storeBitmap(bitmapImage, filename + ".jpg");
                    // This is the same path that getCorrectView builds, so later binds load the stored
                    // file instead of downloading it again.
                    item.setImageFileName(dirPath + "/" + filename + ".jpg");
                    Log.v("Saving image..", dirPath + "/" + filename + ".jpg");
                }
            } catch (Exception e) {
                // Network and I/O failures are only logged. Whatever bitmap was decoded before the
                // failure, possibly null, is still returned.
                Log.e("Error", "" + e.getMessage());
                e.printStackTrace();
            }

            return bitmapImage;
        }

        /**
         * When complete, set image to image view
         *
         * @param result The bitmap
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // If the download failed, the view keeps its earlier content.
            if (result != null) {
                image.setImageBitmap(result);
            }
        }
    }
}
