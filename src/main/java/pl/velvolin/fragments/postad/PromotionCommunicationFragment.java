/*
 * Runs the promotion API calls of the posting flow without its own views and hands results to its
 * target fragment. getPromotionDefinition loads the promotion definitions once and caches them;
 * getPromotionPrices fetches prices for a category, price and ad, then passes the raw prices and,
 * when definitions are cached, one merged group of priced options. Each callback looks the target
 * up again when it fires. The target is cleared in onSaveInstanceState, so results are dropped
 * until the owner sets it again.
 */
package pl.velvolin.fragments.postad;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import pl.velvolin.R;
import pl.velvolin.data.PromotionGroup;
import pl.velvolin.data.PromotionOption;
import pl.velvolin.data.PromotionPrices;
import pl.velvolin.data.Promotions;
import pl.velvolin.helpers.tasks.TasksUtils;
import pl.velvolin.logic.CommunicationV2;
import pl.velvolin.logic.tasks.TaskResponse;

/*
    Used for communication with the API for promotions in posting flow
 */
public class PromotionCommunicationFragment extends Fragment {

    /**
     * Null until the first successful definition load; while null,
     * sendFilteredPromotionsToFragment does nothing, so definitions must be loaded before prices
     * for the merged group to be sent.
     */
    protected Promotions promotions;

    public PromotionCommunicationFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the cached promotions and the tasks' link to this
        // instance survive an activity recreation.
        setRetainInstance(true);
    }

    /**
     * The request runs on a background task; its result reaches onPriceReady or onPriceError on
     * the main thread.
     */
    public void getPromotionPrices(String categoryId, String price, String adId){
        GetPromotionPricesTask promotionPricesTask = new GetPromotionPricesTask(categoryId, price, adId);
        TasksUtils.executeOnExecutorIfNewerAndroid(promotionPricesTask);
    }

    protected void onPriceReady(PromotionPrices data){
        PromotionCommunicationInterface fragment = getTargetFragmentPostAd();
        if(fragment!=null){
            fragment.onPriceReady(data);
        }

        // Raw prices go to the target first, then the merged group built from the cached
        // definitions.
        sendFilteredPromotionsToFragment(data);
    }

    /**
     * Flattens every group into one result holding only options whose code has a price. Example:
     * radio group A with options x and y, checkbox group B with z, prices for x and z; if the map
     * yields A then B, the result is [free, x, z] with B's name and type, because each match
     * overwrites name and type.
     */
    protected void sendFilteredPromotionsToFragment(PromotionPrices data){
        if(promotions!=null&&getActivity()!=null){
            PromotionGroup result = new PromotionGroup();
            boolean freeAdded = false;
            for(PromotionGroup promotionGroup : promotions.groups.values()){
                for(PromotionOption promotionOption : promotionGroup.options){
                    if(data.prices.containsKey(promotionOption.index.code)){
                        // The "no promotion" choice is added once, just before the first priced
                        // option of a radio group.
                        if(promotionGroup.type.equals("radio") && !freeAdded){
                            result.options.add(getFreePromotionOption());
                            freeAdded = true;
                        }
                        result.name = promotionGroup.name;
                        result.type = promotionGroup.type;
                        // Writes into the cached option objects themselves, so the stored
                        // definitions keep the latest prices.
                        promotionOption.index.value = data.prices.get(promotionOption.index.code).value;
                        promotionOption.index.valueLabel = data.prices.get(promotionOption.index.code).label;
                        promotionOption.index.formType = promotionGroup.type;

                        result.options.add(promotionOption);
                    }
                }
            }

            PromotionCommunicationInterface fragment = getTargetFragmentPostAd();
            if(fragment!=null){
                fragment.onPriceFiltered(result);
            }
        }
    }

    /**
     * Built anew on each call, with an empty code and value "0"; its name needs an attached
     * activity, which the caller has already checked.
     */
    protected PromotionOption getFreePromotionOption(){
        PromotionOption promotionOption = new PromotionOption();
        promotionOption.smsNotifications = false;
        promotionOption.index.code = "";
        promotionOption.index.value = "0";
        promotionOption.index.name = getActivity().getString(R.string.promotion_without_promotion);
        promotionOption.index.formType = "radio";
        promotionOption.index.description = "";
        promotionOption.index.valueLabel = "";
        return promotionOption;
    }

    protected void onPriceError(Exception e){
        PromotionCommunicationInterface fragment = getTargetFragmentPostAd();
        if(fragment!=null){
            fragment.onPriceError(e);
        }
    }

    /**
     * After a successful load, later calls hand over the cached definitions at once without a
     * network request.
     */
    public void getPromotionDefinition(){
        if(promotions==null){
            GetPromotionDefinitionTask promotionTask = new GetPromotionDefinitionTask();
            TasksUtils.executeOnExecutorIfNewerAndroid(promotionTask);
        } else {
            onPromotionsReady();
        }
    }

    protected void onPromotionsReady(){
        PromotionCommunicationInterface fragment = getTargetFragmentPostAd();
        if(fragment!=null){
            fragment.onPromotionsReady(promotions);
        }
    }

    protected void onPromotionsError(Exception e){
        PromotionCommunicationInterface fragment = getTargetFragmentPostAd();
        if(fragment!=null){
            fragment.onPromotionsError(e);
        }
    }

    /**
     * The target fragment must implement this; otherwise getTargetFragmentPostAd returns null and
     * every callback is skipped.
     */
    public interface PromotionCommunicationInterface {
        public void onPriceReady(PromotionPrices data);
        public void onPriceError(Exception exception);
        public void onPromotionsReady(Promotions promotions);
        public void onPromotionsError(Exception exception);
        public void onPriceFiltered(PromotionGroup group);
    }

    protected class GetPromotionPricesTask extends AsyncTask<Object, Void, TaskResponse<PromotionPrices>> {

        protected String categoryId;
        protected String price;
        protected String adId;

        public GetPromotionPricesTask(String categoryId, String price, String adId) {
            this.categoryId = categoryId;
            this.price = price;
            this.adId = adId;
        }

        @Override
        protected TaskResponse<PromotionPrices> doInBackground(Object... params) {
            // Exceptions are caught in the background and carried in the response, so
            // onPostExecute chooses between the error and data paths.
            TaskResponse<PromotionPrices> response = new TaskResponse<PromotionPrices>();

            try {
                response.data = CommunicationV2.getPromotionPrice(categoryId, price, adId);
            }
            catch(Exception e)
            {
                response.error = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute(TaskResponse<PromotionPrices> result) {

            if(result.error != null) {
                onPriceError(result.error);
            }
            else {
                onPriceReady(result.data);
            }
        }
    }

    protected class GetPromotionDefinitionTask extends AsyncTask<Object, Void, TaskResponse<Promotions>> {

        protected String categoryId;
        protected String price;

        public GetPromotionDefinitionTask() {
        }

        @Override
        protected TaskResponse<Promotions> doInBackground(Object... params) {
            TaskResponse<Promotions> response = new TaskResponse<Promotions>();

            try {
                response.data = CommunicationV2.getPromotions();
            }
            catch(Exception e)
            {
                response.error = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute(TaskResponse<Promotions> result) {

            if(result.error != null) {
                onPromotionsError(result.error);
            }
            else {
                // Cached only on success; after an error promotions stays null, so the next
                // getPromotionDefinition call starts a new request.
                promotions = result.data;
                onPromotionsReady();
            }
        }
    }

    public PromotionCommunicationInterface getTargetFragmentPostAd()
    {
        Fragment target = getTargetFragment();
        if(target!=null&&target instanceof PromotionCommunicationInterface){
            return (PromotionCommunicationInterface) target;
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears the link to the target, so this retained fragment holds no reference to a
        // fragment of the old activity; the owner must call setTargetFragment again.
        setTargetFragment(null,-1);
    }
}
