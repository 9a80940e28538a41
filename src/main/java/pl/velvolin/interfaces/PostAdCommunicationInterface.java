package pl.velvolin.interfaces;

import java.util.HashMap;
import java.util.List;

import pl.velvolin.data.Ad;
import pl.velvolin.data.NewAdvertPhoto;

public interface PostAdCommunicationInterface {
    public void showAdPostProggress();
    public void hideAdPostProgress();

    public void onPostAdSuccess(String listId, boolean inSandbox, boolean planable);
    public void onPostAdSuccessWithPayment(String listId, boolean inSandbox, boolean planable, String redirectUrl);
    public void onPostAdError(HashMap<String, String> validationErrors);
    public void onPostAdLimit(String title, String msg);

    public void onPreviewAdSuccess(Ad ad);

    // When photos rotated, we need to sync rotation data from list with list in PostAdData object
    public void onSyncPhotosRotation(List<NewAdvertPhoto> list);
}
