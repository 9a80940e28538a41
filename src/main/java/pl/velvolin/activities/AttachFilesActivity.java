/*
 * Lets the user pick up to five files, from a photo chooser or the system content picker, check
 * each one's type, size and duplication, and show one row per file while a headless
 * FileSendFragment uploads them. The fragment owns the file list and upload state and reports
 * progress back through the FileUploadStateListener callbacks, which are matched to rows by Uri
 * through pathToHolderMap. photoHolders, pathToHolderMap and the row container must change
 * together, because the map's size drives the attachment limit. Closing returns only files marked
 * as sent under FILES_RESULT_KEY, after a confirmation dialog if some files were not sent.
 */
package pl.velvolin.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import pl.velvolin.R;
import pl.velvolin.data.GalleryPhoto;
import pl.velvolin.data.UploadingFile;
import pl.velvolin.fragments.attachments.FileSendFragment;
import pl.velvolin.fragments.attachments.FileUploadStateListener;
import pl.velvolin.fragments.attachments.FileViewHolder;
import pl.velvolin.fragments.dialogs.PhotoOrOtherFileDialogFragment;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.exceptions.FileSizeOverLimitException;

public class AttachFilesActivity extends BaseActivity
        implements PhotoOrOtherFileDialogFragment.PhotoOrOtherFilePickDialogFragmentListener,
        FileUploadStateListener, ISimpleDialogListener {

    /**
     * Checked in lower case against the extension that MimeTypeMap derives from the content MIME
     * type; the same set is listed to the user in onCreate.
     */
    public static final Set<String> ALLOW_EXTENSION = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "doc", "pdf", "gif",
            "zip", "rar", "tar", "html", "htm", "swf", "txt", "xls", "docx", "xlsx"));

    /**
     * Files with these extensions are exempt from the size limit in
     * chcekIfPhotoExistAndAddOrInformUser.
     */
    public static final Set<String> IMAGE_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "gif"));

    private static final long LIMIT_2MB_IN_BYTES = 2056392L;

    public static final String FILES_INTENT_KEY = "filesInit";
    public static final String FILES_RESULT_KEY = "filesResult";

    public static final int ATTACH_FILES_REQUEST_CODE = 9983;

    /**
     * Started from a Fragment, so the result reaches that fragment's onActivityResult with
     * ATTACH_FILES_REQUEST_CODE. With null files no extra is put, and onCreate starts with an
     * empty upload fragment.
     */
    public static void startActivityForResult(Fragment parent, ArrayList<UploadingFile> files) {
        Intent intent = new Intent(parent.getActivity(), AttachFilesActivity.class);

        if (files != null) {
            intent.putParcelableArrayListExtra(FILES_INTENT_KEY, files);
        }
        parent.startActivityForResult(intent, ATTACH_FILES_REQUEST_CODE);
    }

    protected LinearLayout attachmentsRowContainer;
    protected Button addButton;
    protected Button doneButton;
    protected View addLayout;

    View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tryToCloseAndReturnResults();
        }
    };

    View.OnClickListener addFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openIntentForFileAttach();
        }
    };
    private static final int FILECHOOSER_RESULTCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_files);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(R.string.attachments_attach_files);
        actionBar.setDisplayHomeAsUpEnabled(true);

        attachmentsRowContainer = (LinearLayout) findViewById(R.id.attachmentRowsContainer);

        TextView info = (TextView) findViewById(R.id.tvInfo);
        addButton = (Button) findViewById(R.id.addButton);
        addLayout = findViewById(R.id.attachmentAddLayout);

        // Joins the extensions with ", " and puts the localized "and" before the last one, so
        // three items a, b, c become "a, b and c". HashSet iteration order is not fixed, so the
        // listed order can vary.
        StringBuilder sb = new StringBuilder();
        int size = ALLOW_EXTENSION.size();
        int counter = 0;

        for (String s : ALLOW_EXTENSION) {
            counter++;

            if (counter > 1) {
                if (counter == size) {
                    sb.append(" ").append(getString(R.string.and)).append(" ");
                } else {
                    sb.append(", ");
                }
            }

            sb.append(s);
        }

        info.setText(sb.toString());

        doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(doneListener);

        addButton.setOnClickListener(addFileListener);
        FragmentManager fm = getSupportFragmentManager();

        // On first creation the headless upload fragment is created, seeded from the intent when
        // files were passed. After recreation the fragment manager has restored it, so it is found
        // by tag and the rows are rebuilt from its file list.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null && bundle.containsKey(FILES_INTENT_KEY)) {
                ArrayList<UploadingFile> fileInit = bundle.getParcelableArrayList(FILES_INTENT_KEY);
                createAndAddPhotoSendLogicFragment(fm, fileInit);
                createPhotoViewsFromModelFragment(fileInit);
            } else {
                createAndAddPhotoSendLogicFragment(fm);
            }
        } else {
            photoSendFragment = (FileSendFragment) fm.findFragmentByTag(SEND_FRAGMENT_TAG);
            createPhotoViewsFromModelFragment(photoSendFragment.getFiles());
        }

        showAddViewDependOnAttachmentsCount();
    }

    private static final String SEND_FRAGMENT_TAG = "send_fragment_tag";

    /**
     * Adds the fragment with a tag but no container, so it has no view; the tag is how onCreate
     * finds it again after recreation.
     */
    private void createAndAddPhotoSendLogicFragment(FragmentManager fm) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        photoSendFragment = FileSendFragment.newInstance();
        fragmentTransaction.add(photoSendFragment, SEND_FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    protected FileSendFragment photoSendFragment;

    private void createAndAddPhotoSendLogicFragment(FragmentManager fm, ArrayList<UploadingFile> fileInit) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        photoSendFragment = FileSendFragment.newInstance(fileInit);
        fragmentTransaction.add(photoSendFragment, SEND_FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    private void createPhotoViewsFromModelFragment(List<UploadingFile> photos) {
        LinkedHashMap<Uri, FileViewHolder> pathsViewMap = new LinkedHashMap<Uri, FileViewHolder>();
        // Removes every child except the last one, walking backwards so that removing a child does
        // not shift the indices still to be visited.
        for (int i = attachmentsRowContainer.getChildCount() - 2; i >= 0; i--) {
            attachmentsRowContainer.removeViewAt(i);
        }

        photoHolders.clear();

        // Each file gets a new row in list order, which keeps photoHolders index i paired with
        // photos index i for setAllPhotoHoldersUiBasedOnPhotoStates.
        for (UploadingFile photo : photos) {
            FileViewHolder newViewHolder = createAndAddFileViewHolder();
            newViewHolder.loadPhotoImage(photo.getLocalUri(), photo.getFileName());
            pathsViewMap.put(photo.getLocalUri(), newViewHolder);
        }

        this.pathToHolderMap = pathsViewMap;

        setAllPhotoHoldersUiBasedOnPhotoStates(photos);
    }

    /**
     * Relies on photoHolders having been rebuilt in the same order as photos; a size mismatch
     * would misassign states.
     */
    private void setAllPhotoHoldersUiBasedOnPhotoStates(List<UploadingFile> photos) {
        for (int i = 0; i < photos.size(); i++) {
            FileViewHolder viewHolder = photoHolders.get(i);
            UploadingFile photo = photos.get(i);
            setPhotoHolderUiBaseOnPhotoState(viewHolder, photo);
        }
    }

    private void showAddViewDependOnAttachmentsCount() {
        boolean visible = shouldShowAddButton();
        ViewUtils.show(addLayout, visible);
    }

    private void setPhotoHolderUiBaseOnPhotoState(FileViewHolder viewHolder, UploadingFile photoWithState) {
        // Sent without error goes through setPhotoUploadedEnd to get the success look and a
        // working delete button. An error wins over the sent flag, and anything else is shown as
        // waiting in the queue.
        if (photoWithState.isSent() && !photoWithState.isErrorOccurred()) {
            setPhotoUploadedEnd(photoWithState.getLocalUri(), null, false);
        } else if (photoWithState.isErrorOccurred()) {
            setPhotoUploadedWithErrorToPhotoHolder(viewHolder);
        } else {
            viewHolder.setPhotoWaitInQueueForUpload();
        }
    }

    /**
     * Does nothing while an upload is running. If every file is sent, the result is returned at
     * once; otherwise the dialog asks whether to leave with only the sent files.
     */
    private void tryToCloseAndReturnResults() {
        if (!photoSendFragment.isInProgress()) {
            ArrayList<UploadingFile> filesToReturn = photoSendFragment.getFiles();
            ArrayList<UploadingFile> onlyUploadedSuccessfully = filterAndGetOnlyUploadedFiles(filesToReturn);

            if (filesToReturn.size() <= onlyUploadedSuccessfully.size()) {
                setResultAndReturn(onlyUploadedSuccessfully);
            } else {
                showDialog();
            }
        }
    }

    /**
     * Keeps files by isSent alone; the error flag is not looked at here.
     */
    private ArrayList<UploadingFile> filterAndGetOnlyUploadedFiles(ArrayList<UploadingFile> filesToReturn) {
        ArrayList<UploadingFile> onlyUploadedSuccessfully = new ArrayList<UploadingFile>();

        for (UploadingFile photo : filesToReturn) {
            if (photo.isSent()) {
                onlyUploadedSuccessfully.add(photo);
            }
        }
        return onlyUploadedSuccessfully;
    }

    private void setResultAndReturn(ArrayList<UploadingFile> onlyUploadedSuccessfully) {
        Intent data = new Intent();

        data.putParcelableArrayListExtra(FILES_RESULT_KEY, onlyUploadedSuccessfully);

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Back goes through the same check as the done button, so it neither leaves during an upload
     * nor drops unsent files without the dialog.
     */
    @Override
    public void onBackPressed() {
        tryToCloseAndReturnResults();
    }

    private String DIALOG_SOME_NOT_LOADED = "tag_dialog_some_not_loaded";

    private void showDialog() {
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setMessage(R.string.please_wait)
                .setNegativeButtonText(R.string.attachemnts_back)
                .setPositiveButtonText(R.string.attachemnts_accept)
                .setTag(DIALOG_SOME_NOT_LOADED)
                .setTitle(R.string.attachemnts_attaching)
                .setMessage(R.string.attachemnts_some_attachments_are_not_uploaded_because_of_error)
                .setCancelableOnTouchOutside(false)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_attach_files, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled =  true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes without setResult, so the caller gets the default RESULT_CANCELED and
                // no file list.
                finish();
                break;
            case R.id.action_add:
                openIntentForFileAttach();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void openIntentForFileAttach() {
        PhotoOrOtherFileDialogFragment photoPickDialog = PhotoOrOtherFileDialogFragment.newInstance();
        photoPickDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onPhotoPick() {
        PhotoChooseActivity.startForResult(this, new ArrayList<GalleryPhoto>());
    }

    @Override
    public void onOtherFilePick() {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("*/*");

        // The chooser's result comes back in onActivityResult under FILECHOOSER_RESULTCODE.
        Intent chooserIntent = Intent.createChooser(getContentIntent, "");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    @Override
    public void onDialogDismiss(boolean pickClicked) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The generic file picker gives only a Uri, so the path argument is null.
            case FILECHOOSER_RESULTCODE:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    chcekIfPhotoExistAndAddOrInformUser(uri, null);
                }
                break;
            // result of PhotoChooseActivity
            case PhotoChooseActivity.PHOTO_CHOOSE_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra(PhotoChooseActivity.RESULT_IMAGE_PATH);
                    Uri uri = data.getParcelableExtra(PhotoChooseActivity.RESULT_IMAGE_URI);
                    chcekIfPhotoExistAndAddOrInformUser(uri, path);
                }
                break;
        }
    }

    /**
     * Rejects a Uri already present. Accepts a new file only while fewer than five are attached
     * (map size 0 to 4). An extension that is unknown (null) or not allowed, or a non-image over
     * LIMIT_2MB_IN_BYTES, stops the add. A null size passes the size check.
     */
    private void chcekIfPhotoExistAndAddOrInformUser(Uri uri, String path) {
        if (pathToHolderMap.containsKey(uri)) {
            Toast.makeText(this, getString(R.string.attachments_this_file_is_already_added), Toast.LENGTH_SHORT).show();
        } else if (pathToHolderMap.size() <= 4){
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extension = mime.getExtensionFromMimeType(getContentResolver().getType(uri));
            boolean extensionIsOK = isFileExtensionValidToUpload(extension);

            if (!extensionIsOK) {
               return;
            }

            Long fileSize = Helpers.getFileSizeInBytesForUri(this, uri);

            // An image passes regardless of size; only other types are limited.
            if (fileSize != null && fileSize > LIMIT_2MB_IN_BYTES && !fileIsImage(extension)) {
                Toast.makeText(this, R.string.attachments_file_size_to_big, Toast.LENGTH_SHORT).show();
                return;
            }

            if (extensionIsOK) {
                showAddViewDependOnAttachmentsCount();
                addPhotoToModelAndViews(uri, path);
            }
        } else {
            Toast.makeText(this, R.string.attachments_max_attachments_count, Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached after a duplicate or a successful add; invalidating the menu runs
        // onPrepareOptionsMenu, which re-evaluates the add item and add layout with the updated
        // map size.
        supportInvalidateOptionsMenu();
    }

    private boolean fileIsImage(String extension) {
        return IMAGE_EXTENSIONS.contains(extension);
    }

    /**
     * A null extension returns false without any message; an unsupported one shows a toast with
     * the extension in upper case.
     */
    private boolean isFileExtensionValidToUpload(String extension) {
        boolean returnValue = false;
        if (extension != null) {
            if (ALLOW_EXTENSION.contains(extension.toLowerCase())) {
                returnValue = true;
            } else {
                String text = String.format(getString(R.string.attachments_extension_is_not_supported), extension.toUpperCase());
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
        }
        return returnValue;
    }

    /**
     * The holder is put in pathToHolderMap before the upload is queued, so progress callbacks for
     * this Uri find their row. placeIndex is the new row's position in photoHolders, for example 2
     * when it is the third row.
     */
    private void addPhotoToModelAndViews(Uri uri, String path) {
        FileViewHolder viewHolder = createAndAddFileViewHolder();
        showAddViewDependOnAttachmentsCount();
        String fileName = Helpers.getDisplayNameForUri(this, uri);
        viewHolder.loadPhotoImage(uri, fileName);
        final int placeIndex = photoHolders.size() - 1;
        pathToHolderMap.put(uri, viewHolder);
        viewHolder.setPhotoWaitInQueueForUpload();
        photoSendFragment.queueUploaderTask(uri, path, fileName, placeIndex, false);
    }

    private List<FileViewHolder> photoHolders = new ArrayList<FileViewHolder>();

    private FileViewHolder createAndAddFileViewHolder() {
        FileViewHolder viewHolder = new FileViewHolder(this, attachmentsRowContainer);
        attachmentsRowContainer.addView(viewHolder.container, attachmentsRowContainer.getChildCount());
        photoHolders.add(viewHolder);
        return viewHolder;
    }

    private LinkedHashMap<Uri, FileViewHolder> pathToHolderMap = new LinkedHashMap<Uri, FileViewHolder>();

    @Override
    public void onPhotoUploadProgressChange(Uri fileUri, double value) {
        FileViewHolder viewHolder = getHolderFromPath(fileUri);
        viewHolder.updateProgressTextOnPhotoTile(value);
    }

    @Override
    public void onPhotoWaitingInUploadQueue(Uri fileUri) {
        FileViewHolder viewHolder = getHolderFromPath(fileUri);
        viewHolder.setPhotoWaitInQueueForUpload();
    }

    @Override
    public void onPhotoUploadStart(Uri fileUri) {
        FileViewHolder viewHolder = getHolderFromPath(fileUri);
        viewHolder.setPhotoStartUploading();
        // The done button stays disabled until onPhotoUploaded finds no upload in progress.
        doneButton.setEnabled(false);
    }

    @Override
    public void onPhotoUploaded(Uri fileUri, Exception exception, boolean serverErrorMessage) {
        setPhotoUploadedEnd(fileUri, exception, serverErrorMessage);

        if (!photoSendFragment.isInProgress()) {
            doneButton.setEnabled(true);
        }
    }

    @Override
    public void onPhotoDeleted(Uri fileUri, Exception exception, boolean serverErrorMessage) {
        // Success removes the row; a failed delete keeps the row and shows a generic error toast.
        if (exception == null) {
            removeHolderForFile(fileUri);
        } else {
            Toast.makeText(this, R.string.error_default, Toast.LENGTH_SHORT).show();
        }
    }

    private FileViewHolder getHolderFromPath(Uri fileUri) {
        FileViewHolder viewHolder;
        viewHolder = pathToHolderMap.get(fileUri);
        return viewHolder;
    }

    /**
     * A server-side error flag with no exception only shows a toast and leaves the row's state
     * unchanged. Success marks the row and wires delete; any exception shows a toast for a size or
     * missing-file error (others have no message) and puts the row in the error state.
     */
    private void setPhotoUploadedEnd(final Uri path, Exception exception, boolean serverMessageError) {
        final FileViewHolder viewHolder = pathToHolderMap.get(path);

        if (exception == null) {
            if (serverMessageError) {
                ToastUtil.show(this, getString(R.string.photos_server_photo_handling_error));
            } else {
                viewHolder.setPhotoUploadedSuccessfully();
                viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileSendFragment.DeletedMode deletedMode = photoSendFragment.deleteFile(path);
                        // Only AlreadyRemoved removes the row here; for other modes the row stays
                        // until onPhotoDeleted is called with no exception.
                        if (deletedMode == FileSendFragment.DeletedMode.AlreadyRemoved) {
                            removeHolderForFile(path);
                        }
                    }
                });
            }
        } else {
            if (exception instanceof FileSizeOverLimitException) {
                ToastUtil.show(this, getString(R.string.attachments_file_size_to_big));
            } else if (exception instanceof FileNotFoundException) {
                ToastUtil.show(this, getString(R.string.nothing_found));
            }

            setPhotoUploadedWithErrorToPhotoHolder(viewHolder);
        }
    }

    /**
     * Rewires both buttons of the row; retry and delete use the holder's own fileUri, not a
     * captured value.
     */
    private void setPhotoUploadedWithErrorToPhotoHolder(final FileViewHolder viewHolder) {
        viewHolder.setPhotoUploadedWithError();

        viewHolder.retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoSendFragment.retryUploading(viewHolder.fileUri);
            }
        });

        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileSendFragment.DeletedMode deletedMode = photoSendFragment.deleteFile(viewHolder.fileUri);
                if (deletedMode == FileSendFragment.DeletedMode.AlreadyRemoved) {
                    removeHolderForFile(viewHolder);
                }
                // The menu and add layout are refreshed even when the row stays, since the
                // fragment's file list may have changed.
                supportInvalidateOptionsMenu();
                showAddViewDependOnAttachmentsCount();
            }
        });
    }

    /**
     * Removes the row from all three structures together; leaving the map out of step would keep
     * the count that blocks new attachments.
     */
    private void removeHolderForFile(FileViewHolder viewHolder) {
        pathToHolderMap.remove(viewHolder.fileUri);
        photoHolders.remove(viewHolder);
        attachmentsRowContainer.removeView(viewHolder.container);
    }

    private void removeHolderForFile(Uri fileUri) {
        FileViewHolder viewHolder = pathToHolderMap.get(fileUri);

        if (viewHolder != null) {
            removeHolderForFile(viewHolder);
        }

        supportInvalidateOptionsMenu();
        showAddViewDependOnAttachmentsCount();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the on-screen add layout and the menu item in step, using the same limit.
        MenuItem item = menu.findItem(R.id.action_add);
        if (item != null) {

            boolean visible = shouldShowAddButton();
            ViewUtils.show(addLayout, visible);
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The add controls are hidden from five attachments up, matching the limit enforced when
     * adding.
     */
    boolean shouldShowAddButton() {
        boolean visible;
        if (pathToHolderMap.size() > 4) {
            visible = false;
        } else {
            visible = true;
        }

        return visible;
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        ArrayList<UploadingFile> allFiles = photoSendFragment.getFiles();
        ArrayList<UploadingFile> returnedFiles = filterAndGetOnlyUploadedFiles(allFiles);
        setResultAndReturn(returnedFiles);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }
}
