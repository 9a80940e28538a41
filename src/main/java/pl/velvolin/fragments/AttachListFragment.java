/*
 * Lets the user build a list of up to five attachments, each picked as a photo or as any openable
 * file, uploaded through a loader and then handed to the hosting activity. Each pick arrives in
 * onActivityResult. Photos are rescaled to a JPEG copy, and other content is copied from its Uri
 * to a randomly named file. Both paths then go through uploadAttachment, which checks the
 * extension before restarting the upload loader. One LoaderCallbacks instance serves both the
 * upload and remove loaders and edits the shared values list that the adapter displays. The list,
 * the pending remove index and an attachment are saved and restored with the instance state.
 */
package pl.velvolin.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;

import pl.velvolin.R;
import pl.velvolin.activities.PhotoChooseActivity;
import pl.velvolin.adapters.AttachListAdapter;
import pl.velvolin.data.Attachment;
import pl.velvolin.data.GalleryPhoto;
import pl.velvolin.fragments.dialogs.PhotoOrOtherFileDialogFragment;
import pl.velvolin.helpers.BitmapUtils;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.interfaces.ContactListener;
import pl.velvolin.logic.loaders.RemoveAttachmentLoader;
import pl.velvolin.logic.loaders.UploadAttachmentLoader;
import pl.velvolin.logic.tasks.TaskResponse;

public class AttachListFragment extends Fragment implements View.OnClickListener, PhotoOrOtherFileDialogFragment.PhotoOrOtherFilePickDialogFragmentListener, AdapterView.OnItemClickListener, AttachListAdapter.AttachListListener {

    public static final String FRAGMENT_TAG_NAME = "AttachListFragment";
    /**
     * Loader ids; attachmentCallback uses them to tell upload results from remove results.
     */
    private static final int LOADER_UPLOAD = 1;
    private static final int LOADER_REMOVE = 2;
    private static final String VALUES = "selected";
    private static final String REMOVE_INDEX = "removeIndex";
    private static final String ATTACHMENT = "attachment";
    /**
     * Must differ from PhotoChooseActivity.PHOTO_CHOOSE_REQUEST_CODE, because both are case labels
     * in the same switch in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Checked by isFileSizeExceed with a strict greater-than, so a file of exactly this many bytes
     * still passes.
     */
    private static final long LIMIT_2MB_IN_BYTES = 2056392;
    /**
     * Lower-case extensions accepted by isFileExtensionValidToUpload. It lower-cases its input
     * before the lookup, so "PDF" matches as well.
     */
    public static final Set<String> ALLOW_EXTENSION = new HashSet<String>(Arrays.asList(
            new String[]{"jpg", "jpeg", "png", "doc", "pdf", "gif", "zip", "rar", "tar", "html", "swf", "txt", "xls", "docx", "xlsx"}
    ));
    private static final String TAG = AttachListFragment.class.getSimpleName();
    private ListView listView;
    private AttachListAdapter adapter;
    private ArrayList<Attachment> values;
    private ContactListener listener;
    /**
     * Position of the attachment whose removal is in flight; onLoadFinished removes this position
     * from values once the remove loader succeeds.
     */
    private int removeIndex;
    private Attachment attachment;

    public static AttachListFragment newInstance() {
        AttachListFragment fragment = new AttachListFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields and adapter across configuration changes; the
        // saved Bundle restores them when the fragment is created from saved state.
        this.setRetainInstance(true);
        if (savedInstanceState != null) {
            values = savedInstanceState.getParcelableArrayList(VALUES);
            removeIndex = savedInstanceState.getInt(REMOVE_INDEX);
            attachment = savedInstanceState.getParcelable(ATTACHMENT);
        } else {
            values = new ArrayList<Attachment>();
            attachment = new Attachment();
        }
        // The adapter wraps the same values list object, so adds and removes in onLoadFinished
        // appear after notifyDataSetChanged.
        setAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attach_list, container, false);
        listView = (ListView) view.findViewById(R.id.listSelected);
        // The select button lives in a list footer, so it always sits after the last attachment
        // row.
        View footerView = inflater.inflate(R.layout.fragment_attach_footer, listView, false);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        ((Button) footerView.findViewById(R.id.btnSelect)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btnDone)).setOnClickListener(this);
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(VALUES, values);
        outState.putInt(REMOVE_INDEX, removeIndex);
        outState.putParcelable(ATTACHMENT, attachment);
    }

    private void setAdapter() {
        adapter = new AttachListAdapter(getActivity(), values);
        adapter.setListener(this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement ContactListener,
        // which the done button relies on.
        listener = (ContactListener) activity;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Cancelled picks and results without a Uri are ignored.
                    if (null == intent || null == intent.getData()) return;
                    final Uri uri = intent.getData();
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    // Reading and copying the content runs on a background thread; only the
                    // uploadAttachment call is posted back to the UI thread through runOnUiThread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContentResolver contentResolver = getActivity().getContentResolver();
                            InputStream inputStream = null;
                            try {
                                inputStream = contentResolver.openInputStream(uri);
                                byte[] buffer = IOUtils.toByteArray(inputStream);
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                String mimeType = contentResolver.getType(uri);
                                mime.getExtensionFromMimeType(mimeType);
                                // getSourceStream copies the content to a file under external
                                // storage, so the upload always works on a real file path, even
                                // for content Uris that have none.
                                final String path = getSourceStream(uri).getPath();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadAttachment(path);
                                    }
                                });
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs whatever happened above; closeQuietly also accepts the null
                                // left behind when openInputStream failed. Any failure only prints
                                // a stack trace, nothing is uploaded and the user sees no message.
                                IOUtils.closeQuietly(inputStream);
                            }
                        }
                    });
                    t.start();
                }
                break;

            case PhotoChooseActivity.PHOTO_CHOOSE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // Only the imagePath extra is used; if no file exists at that path, nothing is
                    // uploaded.
                    String imagePath = intent.getStringExtra("imagePath");
                    Uri imageUri = intent.getParcelableExtra("imageUri");
                    File f = new File(imagePath);
                    if (f.exists()) {
                        Log.i(TAG, "size before compressed " + f.length());
                        // scaleImage returns the path of a new JPEG copy, or the original path if
                        // scaling fails, so the upload goes ahead either way.
                        String path = scaleImage(f.getPath());
                        uploadAttachment(path);
                    }
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.btnSelect == v.getId()) {
            // With five attachments already listed, a toast is shown and no picker opens; with
            // four, a fifth may still be picked.
            if (!isLimitFileUpload()) {
                openIntentForFileAttach();
            }
        } else if (R.id.btnDone == v.getId()) {
            // Passes the live list object itself to the activity.
            listener.onClickFinishedButton(values);
        }
    }

    @Override
    public void onPhotoPick() {
        // Opens the photo picker with an empty preselection.
        PhotoChooseActivity.startForResult(AttachListFragment.this, new ArrayList<GalleryPhoto>());
    }

    @Override
    public void onOtherFilePick() {
        // CATEGORY_OPENABLE limits results to Uris that can be opened as streams. Every MIME type
        // is offered here; filtering happens later, by extension, in uploadAttachment.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooserIntent = Intent.createChooser(i, "");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

    }

    @Override
    public void onDialogDismiss(boolean isDissmiss) {
        Log.e(AttachListFragment.class.getSimpleName(), isDissmiss + "");
    }


    private void openIntentForFileAttach() {
        PhotoOrOtherFileDialogFragment dialog = PhotoOrOtherFileDialogFragment.newInstance();
        // Shown as a child dialog with this fragment as its target; this fragment implements the
        // dialog's listener through onPhotoPick, onOtherFilePick and onDialogDismiss.
        dialog.setTargetFragment(this, 0);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onDeleteClicked(int index) {
        // The row is not removed here; it disappears only when the remove loader reports success.
        removeAttachmentAndUpdateViewAtIndex(index);
    }

    private void uploadAttachment(String path) {
        try {
            String filename = Helpers.getFileName(path);
            String fileExtension = Helpers.getExtension(path);
            // A disallowed extension shows a toast and stops the upload; a null extension is
            // rejected without any message.
            if (isFileExtensionValidToUpload(fileExtension)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The MIME type comes from the file extension, not from the content; an extension
                // the map does not know gives null.
                String mimeType = mime.getMimeTypeFromExtension(Helpers.getExtension(path));
                Attachment attachment = new Attachment();
                attachment.setFile(new File(path));
                attachment.setMimeType(mimeType);
                attachment.setFilename(filename);
                Bundle b = new Bundle();
                b.putParcelable(ATTACHMENT, attachment);
                // Restarting under the same id means the results of an earlier upload still
                // running under this id are discarded in favour of this one.
                getLoaderManager().restartLoader(LOADER_UPLOAD, b, attachmentCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared by both loaders; the loader id decides how a successful, non-null result changes
     * values.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<Attachment>> attachmentCallback = new LoaderManager.LoaderCallbacks<TaskResponse<Attachment>>() {
        @Override
        public Loader<TaskResponse<Attachment>> onCreateLoader(int id, Bundle args) {
            Loader<TaskResponse<Attachment>> loader = null;
            switch (id) {
                case LOADER_UPLOAD:
                    loader = getLoaderUploadAttachment(args);
                    break;
                case LOADER_REMOVE:
                    loader = getLoaderRemoveAttachment(args);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<Attachment>> loader, TaskResponse<Attachment> data) {
            // Errors and null results leave the list unchanged, but the adapter is refreshed in
            // every case.
            if (data.error == null) {
                Attachment attachment = data.data;
                if (attachment != null) {
                    switch (loader.getId()) {
                        case LOADER_UPLOAD:
                            values.add(attachment);
                            break;
                        case LOADER_REMOVE:
                            // Removes by the stored position, not by the returned object, so
                            // values must not change between starting the remove and this
                            // callback.
                            values.remove(removeIndex);
                            break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<Attachment>> loader) {

        }
    };

    /**
     * If args is null, the loader is created with a null attachment.
     */
    private UploadAttachmentLoader getLoaderUploadAttachment(Bundle args) {
        Attachment at = null;
        if (args != null) {
            at = args.getParcelable(ATTACHMENT);
        }
        return new UploadAttachmentLoader(getActivity(), at);
    }

    private RemoveAttachmentLoader getLoaderRemoveAttachment(Bundle args) {
        ArrayList<Attachment> list = null;
        int index = 0;
        if (args != null) {
            list = args.getParcelableArrayList(VALUES);
            index = args.getInt(REMOVE_INDEX);
        }
        // The whole list and the index travel in the Bundle, but only the element at that index is
        // passed to the loader.
        return new RemoveAttachmentLoader(getActivity(), list.get(index));
    }

    private void removeAttachmentAndUpdateViewAtIndex(int index) {
        // With an empty list there is nothing to remove, so no loader is started.
        if (values != null && values.size() > 0) {
            removeIndex = index;
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(VALUES, values);
            bundle.putInt(REMOVE_INDEX, removeIndex);
            getLoaderManager().restartLoader(LOADER_REMOVE, bundle, attachmentCallback);
        }
    }

    private boolean isFileExtensionValidToUpload(String fileExtension) {
        boolean valid = false;
        if (fileExtension != null) {
            if (ALLOW_EXTENSION.contains(fileExtension.toLowerCase())) {
                valid = true;
            } else {
                String text = String.format(getString(R.string.this_extension_is_not_allowed), fileExtension);
                ToastUtil.show(this, text);
            }
        }
        return valid;
    }

    private boolean isLimitFileUpload() {
        boolean isLimit = true;
        if (values.size() >= 5) {
            String text = String.format(getString(R.string.maximum_number_of_files), 5);
            ToastUtil.show(getActivity(), text);
        } else {
            isLimit = false;
        }
        return isLimit;
    }

    private boolean isFileSizeExceed(File file) {
        boolean isExceed = false;
        // Example: a file of 2,056,393 bytes is over the limit and triggers the toast.
        if (file.length() > LIMIT_2MB_IN_BYTES) {
            ToastUtil.show(getActivity(), R.string.maximum_file_size_is_2mb);
            isExceed = true;
        }
        return isExceed;
    }

    /**
     * Loads the image through BitmapUtils within 1000 by 1000, compresses it to JPEG at quality
     * 75, writes it into a folder under external storage, and returns the new path.
     */
    private String scaleImage(String path) {
        try {
            Bitmap bmp = BitmapUtils.loadRotatedBitmapFromPathWithOrientationConstraint(path, 1000, 1000);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            byte[] buffer = bos.toByteArray();
            // The bitmap is recycled as soon as its compressed bytes have been copied out, before
            // any file work starts.
            bmp.recycle();
            String resultPath;
            String filename = Helpers.getFileName(path);
            String ext = Helpers.getExtension(path);
            // The copy is always JPEG, so a name without a jpg or jpeg extension gets ".jpg"
            // appended; for example, photo.png becomes photo.png.jpg.
            if (ext == null || !(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))) {
                filename = filename + ".jpg";
            }
            String storagePath = Environment.getExternalStorageDirectory().getPath() + "/olx/";
            File f = new File(storagePath);
            if (!f.exists()) {
                // mkdir creates only the last directory level; if it fails, the file writes below
                // throw, and the catch returns the original path.
                f.mkdir();
            }
            // The copy is named after the source file, so scaling another image with the same name
            // overwrites the earlier copy.
            File file = new File(f, filename);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(buffer);
            } finally {
                fos.close();
            }
            Log.i(TAG, "size after compressed " + file.length());
            resultPath = file.getPath();
            return resultPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure returns the unscaled original path.
        return path;
    }


    /**
     * Copies the content at uri into a randomly named file in the same external folder used by
     * scaleImage, and returns that file.
     */
    private File getSourceStream(Uri uri) throws FileNotFoundException {
        FileInputStream input;
        // From KitKat on, the content is opened through a read-only file descriptor; older
        // versions cast the resolver's stream to FileInputStream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ParcelFileDescriptor parcelFileDescriptor =getActivity().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            input = new FileInputStream(fileDescriptor);
        } else {
            input = (FileInputStream) getActivity().getContentResolver().openInputStream(uri);
        }

        String storagePath = Environment.getExternalStorageDirectory().getPath() + "/olx/";
        File f = new File(storagePath);
        if (!f.exists()) {
            f.mkdir();
        }

        ContentResolver contentResolver = getActivity().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getExtensionFromMimeType(contentResolver.getType(uri));
        // The name is ten random characters plus the extension mapped from the content's MIME
        // type, so image/png yields a name ending in ".png"; uploadAttachment later validates that
        // extension.
        String filename = Helpers.randomString(10) + "." + mimeType;
        File file = new File(f, filename);
        OutputStream fos = new FileOutputStream(file.getPath());

        // Copies in 1 KB chunks until read returns -1.
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = input.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            input.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
