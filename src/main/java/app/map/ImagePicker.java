package app.map;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.base.GameContext;
import app.platform.Picture;

/**
 * Lets the player choose an avatar image: from the gallery (request code 10) or from the camera
 * (request code 11). MainActivity hands both results to onActivityResult, which crops the image to
 * a square of AVATAR_SIZE pixels and posts it to the game as event 27 with a Picture holding the
 * PNG; a cancelled or unreadable choice posts event 28.
 */
public final class ImagePicker extends GameContext {

    public static final int REQUEST_GALLERY = 10;
    public static final int REQUEST_CAMERA = 11;
    public static final int AVATAR_SIZE = 128;

    private ImagePicker() {
    }

    public static void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    public static void openCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    private static void start(final Intent intent, final int requestCode) {
        final Activity activity = getActivity();
        if (activity == null) {
            post(28, null);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    activity.startActivityForResult(intent, requestCode);
                } catch (RuntimeException e) {
                    // No gallery or camera app on the device.
                    post(28, null);
                }
            }
        });
    }

    public static void onActivityResult(int resultCode, Intent data) {
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            bitmap = readBitmap(data);
        }
        if (bitmap == null) {
            post(28, null);
            return;
        }
        byte[] png = toAvatarPng(bitmap);
        Picture picture = Picture.fromBytes(png, 1.0f);
        post(27, picture);
    }

    /** The camera's thumbnail, or the chosen gallery image scaled down while decoding. */
    private static Bitmap readBitmap(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null && extras.get("data") instanceof Bitmap) {
            return (Bitmap) extras.get("data");
        }
        Uri uri = data.getData();
        Activity activity = getActivity();
        if (uri == null || activity == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int sample = 1;
            int shorter = Math.min(bounds.outWidth, bounds.outHeight);
            while (shorter / (sample * 2) >= AVATAR_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Crops the middle square and scales it to AVATAR_SIZE, as PNG bytes. */
    static byte[] toAvatarPng(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, x, y, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void post(int event, Picture picture) {
        if (GameContext.handler != null) {
            GameContext.handler.postMessage(event, picture);
        }
    }
}
