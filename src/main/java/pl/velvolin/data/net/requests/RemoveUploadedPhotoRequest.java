/*
 * Query parameters for removing an uploaded photo, sent through QueryParameterObject as slot,
 * riak_key and adId; any field set to null is left out of the query.
 */
package pl.velvolin.data.net.requests;

public class RemoveUploadedPhotoRequest extends QueryParameterObject {
    @QueryParameter("slot")
    public String slot;
    @QueryParameter("riak_key")
    public String riakKey;
    /**
     * This request uses the key adId, while the upload request sends ad_id.
     */
    @QueryParameter("adId")
    public String adId;

    public RemoveUploadedPhotoRequest(String slot, String riakKey, String adId) {
        this.slot = slot;
        this.riakKey = riakKey;
        this.adId = adId;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public void setRiakKey(String riakKey) {
        this.riakKey = riakKey;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getSlot() {
        return slot;
    }

    public String getRiakKey() {
        return riakKey;
    }

    public String getAdId() {
        return adId;
    }
}
