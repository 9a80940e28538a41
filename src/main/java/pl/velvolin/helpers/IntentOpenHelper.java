/*
 * Builds ready-made Intents for camera capture, image picking, text sharing, adding a contact,
 * SMS, calling, dialing and opening a URL, leaving it to callers to start them. The chooser
 * variants wrap the base intent with Intent.createChooser and take the chooser title from a string
 * resource, which is why they need a Context. No method checks that an app can handle the intent;
 * startActivity throws ActivityNotFoundException when none can.
 */
package pl.velvolin.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;

import pl.velvolin.R;

public class IntentOpenHelper {

    public static Intent generateCapturePhotoIntentWithChooser(File suggestedImageFile, Context context) {
        Uri suggestedImageUri = Uri.fromFile(suggestedImageFile);
        return generateCapturePhotoIntentWithChooser(suggestedImageUri, context);
    }

    /**
     * With EXTRA_OUTPUT the camera app writes the full image to the given Uri instead of returning
     * it in the result Intent.
     */
    public static Intent generateCapturePhotoIntentWithChooser(Uri suggestedImageUri, Context context) {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra( MediaStore.EXTRA_OUTPUT, suggestedImageUri);

        Intent chooserIntent = Intent.createChooser(imageCaptureIntent, context.getString(R.string.photos_capture_new));

        return chooserIntent;
    }

    /**
     * Without EXTRA_OUTPUT the camera app returns only a small bitmap in the result's "data"
     * extra, so this variant suits previews rather than full-size photos.
     */
    public static Intent generateCapturePhotoIntentWithChooser(Context context) {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooserIntent = Intent.createChooser(imageCaptureIntent, context.getString(R.string.photos_capture_new));

        return chooserIntent;
    }

    public static Intent generatePickPhotoIntentWithChooser(Context context) {
        Intent imageGetIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            imageGetIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            imageGetIntent.addCategory(Intent.CATEGORY_OPENABLE);
            imageGetIntent.setType("image/*");
        } else {
            imageGetIntent = new Intent(Intent.ACTION_GET_CONTENT);
            imageGetIntent.setType("image/*");
        }

        Intent chooserIntent = Intent.createChooser(imageGetIntent, context.getString(R.string.photos_choose_photo));

        return chooserIntent;
    }

    /**
     * Same share Intent as generateShareText, but always shown through a chooser so the user picks
     * the target app each time.
     */
    public static Intent generateShareTextWithChooser(Context context, String subject, String text) {
        Intent i = generateShareText(context, subject, text);

        return Intent.createChooser(i, context.getString(R.string.share_ad));
    }

    public static Intent generateShareText(Context context, String subject, String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, text);
        return i;
    }

    /**
     * Opens the contacts app's insert screen prefilled with the name and phone number; the user
     * still confirms before anything is saved.
     */
    public static Intent generateNewContactIntent(String name, String phoneNo) {
        Intent inOrUp;
        inOrUp = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        inOrUp.setType(ContactsContract.Contacts.CONTENT_TYPE);
        inOrUp.putExtra(ContactsContract.Intents.Insert.NAME, name);
        inOrUp.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNo);
        return inOrUp;
    }

    /**
     * The number is appended to the smsto: scheme without encoding, so a character such as '#'
     * changes how Uri.parse splits it.
     */
    public static Intent generateSMSMessageIntent(String phoneNo) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNo));
        return smsIntent;
    }

    /**
     * ACTION_CALL starts the call without user confirmation and requires the CALL_PHONE
     * permission; generateDialIntent below only opens the dialer with the number filled in.
     */
    public static Intent generateCallMessageIntent(String phoneNo) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
        return callIntent;
    }

    public static Intent generateDialIntent(String phoneNo) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
        return callIntent;
    }

    public static Intent generateShowWebIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

}
